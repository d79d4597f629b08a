/*
 * Shows a setup screen with a selection row and a GO button that starts disabled. Tapping the row
 * opens OrgAndDeptDetailActivity for a result; a non-empty returned name is shown in the row and
 * enables GO, and in "MP1" mode the returned shop id is saved to shared preferences. GO opens
 * HomeActivity and closes this screen. The static shopListMP1 is read by the detail screen in
 * modes other than "MP2", so it has to be filled before the row is tapped.
 */
package com.elvimex.mpi.elvimex.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.models.mp1.ShopListMP1;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;

import java.util.ArrayList;

public class OrgAndDeptMasterActivity extends AppCompatActivity
{
    private static final String TAG = "ap_" + OrgAndDeptMasterActivity.class.getSimpleName();

    private RelativeLayout rlCompanySelect;
    private Button btnGo;
    private TextView txtSelectedCompany;

    private String loginSelection;
    /**
     * Shared static state: OrgAndDeptDetailActivity takes this list as its rows outside "MP2"
     * mode.
     */
    public static ArrayList<ShopListMP1> shopListMP1;

    /**
     * Sent with startActivityForResult and matched again in onActivityResult.
     */
    public static int REQUEST_CODE_SELECTED_COMPANY_OR_DEPARTMENT = 1001;
    /**
     * These keys are also used by OrgAndDeptDetailActivity when it writes its result, so both
     * sides must stay in step.
     */
    public static String KEY_EXTRA_SELECTED_COMPANY = "selectedCompany";
    public static String KEY_EXTRA_SELECTED_DEPARTMENT = "selectedDepartment";
    public static String KEY_EXTRA_SELECTED_SHOPID = "selectedShopId";

    /**
     * Gets the selected company name.
     * @return String
     */
    private String getSelectedCompany()
    {
        if (txtSelectedCompany == null)
        {
            txtSelectedCompany = (TextView)findViewById(R.id.txtSelectedCompany);
        }

        // Returns "" when the view is missing, so callers can test isEmpty() without a null check.
        return txtSelectedCompany != null ? txtSelectedCompany.getText().toString() : "";
    }

    /**
     * Sets the selected company name.
     */
    private void setSelectedCompany(String selectedCompany)
    {
        if (txtSelectedCompany == null)
        {
            txtSelectedCompany = (TextView)findViewById(R.id.txtSelectedCompany);
        }

        if (txtSelectedCompany != null)
            txtSelectedCompany.setText(selectedCompany);
    }

    /**
     * Enables or disables the "GO" button.
     */
    private void enableGoButton(boolean state)
    {
        // Both branches look up btnGo lazily, then set the background, the text color and the
        // enabled flag together, so the look always matches the state.
        if (state)
        {
            if (btnGo == null)
                btnGo = (Button)findViewById(R.id.btnGo);

            if (btnGo != null) {
                btnGo.setBackgroundResource(R.drawable.bg_button_orange_enabled);

                // Context.getColor(int) exists from API 23 (M); older devices go through
                // Resources.getColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    btnGo.setTextColor(getColor(R.color.white));
                } else {
                    btnGo.setTextColor(getResources().getColor(R.color.white));
                }
                btnGo.setEnabled(true);
            }
        }
        else
        {
            if (btnGo == null)
                btnGo = (Button)findViewById(R.id.btnGo);

            if (btnGo != null) {
                btnGo.setBackgroundResource(R.drawable.bg_button_orange_disabled);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    btnGo.setTextColor(getColor(R.color.text_color_light_gray));
                } else {
                    btnGo.setTextColor(getResources().getColor(R.color.text_color_light_gray));
                }
                btnGo.setEnabled(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        A35Log.v(TAG, "onCreate()");
        setContentView(R.layout.activity_organization_info_select);
        loginSelection = APSharedPreference.getRememberLoginSelection(this).trim();

        syncUI();
        setInitialValues();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returned from OrgAndDeptDetailActivity.
        if (requestCode == REQUEST_CODE_SELECTED_COMPANY_OR_DEPARTMENT && resultCode == RESULT_OK) {
            String selectedCompany = data.getStringExtra(KEY_EXTRA_SELECTED_COMPANY);
            data.getStringExtra(KEY_EXTRA_SELECTED_DEPARTMENT);

            // A missing or empty name keeps the previous label.
            if (!TextUtils.isEmpty(selectedCompany))
                setSelectedCompany(selectedCompany);

            // GO becomes enabled once the label has text and is not disabled again on this screen.
            if (!getSelectedCompany().isEmpty()) {
                enableGoButton(true);
            }

            if(loginSelection.trim().equalsIgnoreCase("MP1")) {
                // Save the shop ID when MP1 login.
                int shopId = data.getIntExtra(KEY_EXTRA_SELECTED_SHOPID, 0);
                APSharedPreference.setRememberShopId(this, shopId);
            }
        }
    }

    private void rlCompanySelect_onClick()
    {
        // If the view is missing, no listener is set and the row does nothing.
        if (rlCompanySelect == null)
        {
            A35Log.e(TAG, "rlCompanySelect = null");
            return;
        }

        rlCompanySelect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                A35Log.v(TAG, "rlCompanySelect_onClick()");
                // Always passes true, so in "MP2" mode the detail screen opens the company list.
                startOrgAndDeptDetailActivity(true);
            }
        });
    }
    /**
     * Calls start home activity
     */
    private void btnGo_onClick()
    {
        if (btnGo == null)
        {
            A35Log.e(TAG, "btnGo = null");
            return;
        }

        btnGo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                A35Log.v(TAG, "btnGo_onClick()");

                // Start the home activity.
                startHomeActivity();
                // Finishing removes this screen, so going back from the home screen does not
                // return here.
                finish();
            }
        });
    }
    /**
     * Syncs the views for organization selection page.
     */
    private void syncUI()
    {
        A35Log.v(TAG, "syncUI()");
        rlCompanySelect = (RelativeLayout)findViewById(R.id.rlCompanySelect);
        btnGo = (Button)findViewById(R.id.btnGo);

        // Listeners are attached only after both views have been looked up.
        rlCompanySelect_onClick();
        btnGo_onClick();
    }
    /**
     * Sets the initial values.
     */
    private void setInitialValues()
    {
        // GO stays disabled until onActivityResult shows a non-empty selection.
        A35Log.v(TAG, "setInitialValues()");
        // GO button will be disabled at first.
        enableGoButton(false);
    }

    /**
     * Starts the OrgAndDeptDetailActivity.
     */
    private void startOrgAndDeptDetailActivity(boolean isCompanyList)
    {
        A35Log.v(TAG, "startOrgAndDeptDetailActivity()");
        Intent intent = new Intent(this, OrgAndDeptDetailActivity.class);

        // The extra is only added in "MP2" mode; the detail screen reads it only in that mode.
        if(loginSelection.trim().equalsIgnoreCase("MP2"))
            intent.putExtra(OrgAndDeptDetailActivity.EXTRA_IS_COMPANY_LIST, isCompanyList);

        startActivityForResult(intent, REQUEST_CODE_SELECTED_COMPANY_OR_DEPARTMENT);
    }
    /**
     * Start the home activity.
     */
    private void startHomeActivity()
    {
        A35Log.v(TAG, "startHomeActivity()");
        startActivity(new Intent(this, HomeActivity.class));
    }
}
