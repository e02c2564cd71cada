/*
 * Shows a screen of filter labels and returns the tapped filter to its caller as an int. initViews
 * points every label's click at this activity's onClick. onClick maps the view id to a filter
 * number, puts it in the result Intent under "filterType" with result code 1, and finishes.
 * onCreate must set the layout before initViews, because the lookups read views from that layout.
 */
package cc.dornelia.cloudterrace.ui.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.widget.CameraSurfaceView;

public class FilterActivity extends Activity implements View.OnClickListener{
    private CameraSurfaceView cameraPreview;
    public FilterActivity() {

    }

    public void initViews() {
        cameraPreview = (CameraSurfaceView) findViewById(R.id.id_camera_preview);
        TextView toaster = (TextView) findViewById(R.id.id_filter_toaster);
        TextView amaro = (TextView) findViewById(R.id.id_filter_amaro);
        TextView kelvin = (TextView) findViewById(R.id.id_filter_kelvin);
        TextView beautify = (TextView) findViewById(R.id.id_filter_beautify);
        TextView normal = (TextView) findViewById(R.id.id_filter_normal);
        TextView filter1977 = (TextView) findViewById(R.id.id_filter_1977);
        TextView hefe = (TextView) findViewById(R.id.id_filter_hefe);
        TextView sutro = (TextView) findViewById(R.id.id_filter_sutro);
        TextView inkwell = (TextView) findViewById(R.id.id_filter_inkwell);
        toaster.setOnClickListener(this);
        amaro.setOnClickListener(this);
        kelvin.setOnClickListener(this);
        beautify.setOnClickListener(this);
        normal.setOnClickListener(this);
        filter1977.setOnClickListener(this);
        hefe.setOnClickListener(this);
        sutro.setOnClickListener(this);
        inkwell.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // 5 is used for the 1977 filter and any other view
        int filterType = 5;
        // Example: tapping id_filter_kelvin sets 2, so the caller reads filterType 2 from the
        // result.
        switch (view.getId()) {
            case R.id.id_filter_amaro:
                filterType = 1;
                break;
            case R.id.id_filter_beautify:
                filterType = 3;
                break;
            case R.id.id_filter_hefe:
                filterType = 6;
                break;
            case R.id.id_filter_inkwell:
                filterType = 8;
                break;
            case R.id.id_filter_kelvin:
                filterType = 2;
                break;
            case R.id.id_filter_normal:
                filterType = 4;
                break;
            case R.id.id_filter_sutro:
                filterType = 7;
                break;
            case R.id.id_filter_toaster:
                filterType = 0;
                break;
            default:
                break;
        }
        Intent intent = new Intent();
        intent.putExtra("filterType", filterType);
        // The result code is the literal 1, not RESULT_OK (-1), so callers must compare against 1.
        setResult(1, intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_filter);

        // initViews runs after setContentView so that findViewById can find the layout's views
        // instead of returning null.
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
