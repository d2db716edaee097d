/*
 * Shows a full-screen WebView with a top progress bar and loads one of two fixed pages, chosen by
 * JgUtils.isLocal. Before any layout, hookWebView uses reflection on WebViewFactory to build and
 * store a WebView provider when none exists yet, on Lollipop MR1 and later. From O on, the WebView
 * is built on a credential-protected storage context. The clients log page events, cancel on SSL
 * errors, drive the progress bar and turn JavaScript alerts into dialogs. Back walks WebView
 * history, and pausing destroys the WebView and kills the process, so the screen never resumes.
 */
package com.solreren.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.solreren.setting.utils.JgUtils
import com.solreren.setting.x.R

import java.lang.reflect.Method

class CaptivePortalLogin : Activity() {
    private val TAG = "CaptivePortalLogin"
    private lateinit var mWebView: WebView
    private lateinit var mProgressBar: ProgressBar

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        // Runs before any WebView exists, so WebViewFactory finds the stored provider already set
        // when the first WebView is built.
        hookWebView()
        setContentView(R.layout.activity_captive_portal_login)

        initView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        // Only the WebView uses credentialContext; the progress bar below is built on the activity
        // itself.
        mWebView = WebView(credentialContext)
        Log.d(TAG, "kwl CredentialContext = " + credentialContext)
        var params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        addContentView(mWebView, params)
        mProgressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.TOP
        // Added after the WebView, so the bar is stacked above it at the top edge.
        addContentView(mProgressBar, params)

        // Clearing the cache and using LOAD_NO_CACHE means the page is fetched from the network on
        // every visit.
        mWebView.clearCache(true)
        val settings = mWebView.settings
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebView.webChromeClient = MyWebChromeClient()
        mWebView.webViewClient = MyWebViewClient()

        val jgUtils = JgUtils.getJgUtilsInstances(this.applicationContext)
        if (jgUtils.isLocal) mWebView.loadUrl("http://vendor.example") else mWebView.loadUrl("http://en.vendor.example")
    }

    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.d(TAG, "onPageStarted")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d(TAG, "onPageFinished")
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            Log.d(TAG, "onReceivedSslError")
            // Cancelling aborts the load on any certificate error instead of proceeding.
            handler?.cancel()
        }
    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            mProgressBar.progress = newProgress
            // Hidden only at 100 and shown again for any lower value, so the bar returns on the
            // next navigation.
            if (newProgress == 100) {
                mProgressBar.visibility = View.GONE
            } else {
                mProgressBar.visibility = View.VISIBLE
            }
        }

        /**
         * Returning true replaces WebView's own alert; the result is confirmed at once, so the
         * script goes on without waiting for OK.
         */
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            AlertDialog.Builder(this@CaptivePortalLogin)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .setCancelable(false)
                    .create()
                    .show()
            result?.confirm()
            return true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed only while there is history; otherwise default handling applies.
        if (mWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            mWebView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        mWebView.clearHistory()
        mWebView.destroy()
        // Ends the whole app process whenever this screen pauses, so onDestroy is normally never
        // reached.
        Process.killProcess(Process.myPid())
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun hookWebView() {
        // Below Lollipop MR1 nothing is changed; MR1 asks getFactoryClass and later versions
        // getProviderClass for the provider class.
        val sdkInt = Build.VERSION.SDK_INT
        try {
            val factoryClass = Class.forName("android.webkit.WebViewFactory")
            val field = factoryClass.getDeclaredField("sProviderInstance")
            field.isAccessible = true
            // An existing provider is left untouched so the hook never replaces one already in
            // use.
            if (field.get(null) != null) {
                Log.d(TAG, "sProviderInstance isn't null")
                return
            }

            val method: Method
            if (sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
                method = factoryClass.getDeclaredMethod("getProviderClass")
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
                method = factoryClass.getDeclaredMethod("getFactoryClass")
            } else {
                Log.d(TAG, "Don't need to Hook WebView")
                return
            }
            method.isAccessible = true
            // The method is static, so the object passed to invoke is ignored.
            val providerClass = method.invoke(factoryClass) as Class<*>
            val delegateClass = Class.forName("android.webkit.WebViewDelegate")
            // Before O the provider is built through its constructor taking a WebViewDelegate;
            // from O on through its static create method.
            if (sdkInt < Build.VERSION_CODES.O) {
                val providerConstructor = providerClass.getConstructor(delegateClass)
                if (providerConstructor != null) {
                    providerConstructor.isAccessible = true
                    val declaredConstructor = delegateClass.getDeclaredConstructor()
                    declaredConstructor.isAccessible = true
                    val instance = providerConstructor.newInstance(declaredConstructor.newInstance())
                    Log.d(TAG, "sProviderInstance:{}${instance!!}")
                    // sProviderInstance is static, so Field.set ignores the string passed as the
                    // target object.
                    field.set("sProviderInstance", instance)
                }
            } else {
                val declaredConstructor = delegateClass.getDeclaredConstructor()
                declaredConstructor.isAccessible = true
                val createProviderMethod = providerClass.getMethod("create", delegateClass)
                val instance = createProviderMethod.invoke(null, declaredConstructor.newInstance())
                Log.d(TAG, "sProviderInstance:{}${instance!!}")
                field.set("sProviderInstance", instance)
            }

            Log.d(TAG, "Hook done!")
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * A getter, so each access builds a new context; initView reads it twice. Below O, and on any
     * reflection failure, it returns the activity itself.
     */
    private val credentialContext: Context
        get() {
            Log.d(TAG, "kwl getCredentialContext begin")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return this
            }
            try {
                val contextWrapperClass = Class.forName("android.content.ContextWrapper")
                val createCredentialProtectedStorageContextMethod = contextWrapperClass.getMethod("createCredentialProtectedStorageContext")
                createCredentialProtectedStorageContextMethod.isAccessible = true
                // Wraps the activity in a ContextWrapper so the public
                // createCredentialProtectedStorageContext can be invoked on it reflectively.
                val contextWrapperInstance = contextWrapperClass.getConstructor(Context::class.java).newInstance(this)
                return createCredentialProtectedStorageContextMethod.invoke(contextWrapperInstance) as Context
            } catch (e: Exception) {
                Log.d(TAG, "kwl exception = " + e.printStackTrace())
                return this
            }

        }
}
