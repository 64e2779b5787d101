package sdk

import android.content.Context

object SdkContext {
    /** The app's context, set by the app. */
    lateinit var context: Context
}
