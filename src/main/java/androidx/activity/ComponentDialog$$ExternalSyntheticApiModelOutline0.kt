/*
 * Static helpers that each wrap one platform call: building notification, channel, group and job
 * work item objects, casting or testing an object against a platform interface, reading a dialog's
 * back-invoked dispatcher and setting a configuration's color mode. They share no state and need
 * no call order.
 */
package androidx.activity

class `ComponentDialog$$ExternalSyntheticApiModelOutline0` {
    companion object {
        @JvmStatic
        fun createDecoratedCustomViewStyle() : android.app.Notification.DecoratedCustomViewStyle {
            return android.app.Notification.DecoratedCustomViewStyle()
        }
        @JvmStatic
        fun createNotificationChannel(string: String, charSequence: CharSequence?, arg2: Int) : android.app.NotificationChannel {
            return android.app.NotificationChannel(string, charSequence, arg2)
        }
        @JvmStatic
        fun createNotificationChannelGroup(string: String?, charSequence: CharSequence?) : android.app.NotificationChannelGroup {
            return android.app.NotificationChannelGroup(
                string,
                charSequence
            )
        }
        @JvmStatic
        fun createJobWorkItem(intent: android.content.Intent?) : android.app.job.JobWorkItem {
            return android.app.job.JobWorkItem(intent)
        }
        @JvmStatic
        fun asThemedSpinnerAdapter(obj: Any?) : android.widget.ThemedSpinnerAdapter? {
            // The nullable cast gives null for null input but throws ClassCastException for a
            // non-null object lacking the interface, so isThemedSpinnerAdapter can be checked
            // first.
            return obj as android.widget.ThemedSpinnerAdapter?
        }
        @JvmStatic
        fun asOnBackInvokedCallback(obj: Any?) : android.window.OnBackInvokedCallback? {
            return obj as android.window.OnBackInvokedCallback?
        }
        @JvmStatic
        fun getOnBackInvokedDispatcher(componentDialog: androidx.activity.ComponentDialog) : android.window.OnBackInvokedDispatcher {
            return componentDialog.getOnBackInvokedDispatcher()
        }
        @JvmStatic
        fun setColorMode(configuration: android.content.res.Configuration, mode: Int) {
            // Changes the passed configuration in place.
            configuration.colorMode = mode
        }
        @JvmStatic
        fun isThemedSpinnerAdapter(obj: Any?) : Boolean {
            return obj is android.widget.ThemedSpinnerAdapter
        }
        /**
         * This and doNothing have empty bodies and return at once.
         */
        @JvmStatic
        fun noOp() {
        }
        @JvmStatic
        fun doNothing() {
        }
    }
}
