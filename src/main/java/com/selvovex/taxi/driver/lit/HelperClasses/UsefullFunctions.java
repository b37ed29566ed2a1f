/*
 * Uses a stored Context to show a long, red, centred snackbar and to test two signs of location
 * spoofing. One test asks BadSoftwareDetector whether any package named in the banned_software
 * string array is installed. The other checks whether mock locations are allowed.
 */
package com.selvovex.taxi.driver.lit.HelperClasses;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.R;

public class UsefullFunctions {
    private Context mContext;

    public UsefullFunctions(Context context) {
        this.mContext = context;
    }

    /*
    To display a snackbar
    */
    public void showSnackbar(CoordinatorLayout coordinatorLayout, String content){
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, content, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        // snackbar_text is the design library's id for the message TextView inside the snackbar
        // view, so the colour and gravity are set on that view before show().
        TextView textView = (TextView)sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.RED);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
    }

    public boolean fakeGpsInstalled(){
        //check if fake gps is installed or not
        String[] list = mContext.getResources().getStringArray(R.array.banned_software);

        BadSoftwareDetector mBadSoftwareDetector = new BadSoftwareDetector(mContext, list);

        return mBadSoftwareDetector.hasFakeGpsPackages();
    }

    public boolean fakeLocationChecked(){
        //check if user checked Allow mock locations option or not
        boolean flag = false;
        try {
            // From API 23 (M), the check asks AppOpsManager whether the mock-location op is
            // allowed for this process's uid and the given package. Older versions read the secure
            // setting mock_location, where any value other than "0" counts as enabled.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager opsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                flag = (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), "com.selvovex.taxi.driver.lit")== AppOpsManager.MODE_ALLOWED);
            }
            else{
                flag = !Settings.Secure.getString(mContext.getContentResolver(), "mock_location").equals("0");
            }
        }
        catch (Exception e){
            // keep the value determined so far
        }
        return (flag);
    }

}
