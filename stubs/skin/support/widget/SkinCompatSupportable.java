/*
 * Stand-in for skin.support.widget.SkinCompatSupportable of the skin-support library (not served for
 * the old support library): a view that can re-apply the current skin.
 */
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
