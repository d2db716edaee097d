package com.solreren.setting.host

import android.widget.Toast
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/**
 * Stands in for the device's screen showing a toast, for the start and the tests
 * (robolectric.properties): each toast's text is printed as it shows.
 */
@Implements(Toast::class)
class ToastShadow : ShadowToast() {
    @Implementation
    override fun show() {
        super.show()
        println("Toast: \"${getTextOfLatestToast()}\"")
    }
}
