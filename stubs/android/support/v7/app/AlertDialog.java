// Stands in for android.support.v7.app.AlertDialog of the Android support library (served only as
// an AAR): a platform android.app.AlertDialog built from a Builder with the members the app calls.
package android.support.v7.app;

import android.content.Context;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setView(view);
            return dialog;
        }
    }
}
