/*
 * Lets the user choose a screen orientation and a brightness override, applies brightness to the
 * window live through BrightnessUtil, and hands the choices back as the activity result. The
 * orientation starts from AppPreferences and maps to spinner positions through the string array
 * R.array.f, whose entries are parsed as integers. Brightness is returned only while the override
 * switch has enabled the seek bar. The confirm button and the back key both call saveResult before
 * the activity closes.
 */
package com.cytedex.comic.ui.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.cytedex.comic.util.AppPreferences;
import com.cytedex.comic.util.BrightnessUtil;
import com.cytedex.comic.log.Logger;

import java.util.Arrays;

public class ReaderSettingsActivity extends BaseActivity {

    @BindView(R.id.ez)
    AppCompatSpinner spinnerRotation;
    @BindView(R.id.f3)
    TextView confirm;
    @BindView(R.id.f2)
    AppCompatSeekBar seekBar;
    @BindView(R.id.f0)
    SwitchCompat switchCompat;

    /**
     * Fraction of the seek bar range, from 0 to 1. It starts at the value BrightnessUtil reads
     * from this activity.
     */
    float brightness;
    int screenOrientation;

    /**
     * Always puts the orientation in the result. Brightness is added only while the seek bar is
     * enabled, so with the switch off the caller gets no SCREEN_BRIGHTNESS extra. The result code
     * is 10000.
     */
    private void saveResult() {
        Intent data = new Intent();
        data.putExtra("SCREEN_ORIENTION", screenOrientation);
        if(seekBar.isEnabled()) {
            data.putExtra("SCREEN_BRIGHTNESS", brightness);
        }
        setResult(10000, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Touches outside the window do not finish the activity, so the result is set on the
        // confirm and back paths instead.
        setFinishOnTouchOutside(false);
        brightness = BrightnessUtil.getBrightness(this);
        Logger.log(ReaderSettingsActivity.class.getSimpleName(), "init brightness = %s", brightness);
        AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
        screenOrientation = appPreferences.getScreenOrientation();
        // Selects the array position whose text equals the stored orientation. If it is not in the
        // array, indexOf gives -1.
        spinnerRotation.setSelection(Arrays.asList(getResources().getStringArray(R.array.f)).indexOf(String.valueOf(screenOrientation)));

        setTitle(getString(R.string.ef));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                seekBar.setEnabled(b);
                // Turning the switch off passes BRIGHTNESS_OVERRIDE_NONE to BrightnessUtil and
                // stops brightness from being returned.
                if(!b) {
                    BrightnessUtil.setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, ReaderSettingsActivity.this);
                }
            }
        });
        // The seek bar starts disabled, so brightness is neither applied nor returned until the
        // switch is turned on.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean userChanged) {
                // Progress is scaled by the bar's maximum, so 128 on a bar with max 255 gives
                // about 0.502. Programmatic changes update the field but only user drags touch the
                // window.
                brightness = (float) i / seekBar.getMax();
                Logger.log(ReaderSettingsActivity.class.getSimpleName(), "brightness = %s", brightness);
                if(userChanged) {
                    BrightnessUtil.setBrightness(brightness, ReaderSettingsActivity.this);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
                finish();
            }
        });
        spinnerRotation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String[] array = getResources().getStringArray(R.array.f);
                // Each array entry must be an integer string; any other text makes parseInt throw.
                screenOrientation = Integer.parseInt(array[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        saveResult();
        super.onBackPressed();
    }

    @Override
    protected void initData() {
        super.initData();
    }

}
