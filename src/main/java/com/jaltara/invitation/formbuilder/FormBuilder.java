package com.jaltara.invitation.formbuilder;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.location.LocationCaptureTask;
import com.jaltara.invitation.tables.METADATA_TBL;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The editable form. Loading, rendering and ids/tags are SummaryFormBuilder's, with the views
 * left enabled; this class adds buttons, image buttons and pages, and the save, photo, location,
 * date and time actions that a view's "onclick" names. Its static state is its own, apart from
 * the summary's: SaveAndReload, OnclickEvents, OnVisibilityChange, Validation and
 * JavaScriptMethods read it.
 */
public class FormBuilder extends SummaryFormBuilder {

    private static final String TAG = FormBuilder.class.getSimpleName();

    static View rootView; // main view of page
    static ArrayList<Integer> viewIDs = new ArrayList<>();
    static SparseArray<ArrayAdapter<String>> hashMapForSpinners = new SparseArray<>();
    /**
     * Public: SendSMS puts the OTP it sends here ("otpinput").
     */
    public static HashMap<String, Object> dynamicVariables = new HashMap<>();
    static HashMap<String, Object> jsonKeyToViewMap = new HashMap<>();
    /**
     * Pages are numbered from 1, as the forms' "page" keys are.
     */
    static int currentPageNumber = 1;
    static boolean validationComplete;
    /**
     * The image view that the photo being taken goes to, and its file, kept until the camera's
     * result comes back to Presenter.
     */
    static int resultOnViewId;
    static String imagePath = "";

    FormBuilder() {
        ids = viewIDs;
        spinners = hashMapForSpinners;
        variables = dynamicVariables;
        keysToViews = jsonKeyToViewMap;
    }

    @Override
    boolean isEditable() {
        return true;
    }

    @Override
    View root() {
        return rootView;
    }

    @Override
    void clearRoot() {
        rootView = null;
    }

    @Override
    ContextThemeWrapper getPresenterContext() {
        return Presenter.contextThemeWrapper;
    }

    @Override
    void setOnClicks(View rootView, Context contexts) {
        new OnclickEvents().initClicks(rootView, contexts);
    }

    /**
     * Buttons and image buttons are built here; every other type, and a button inside a
     * "linearlayout" (its subviews come back through this method), as in the summary.
     */
    @Override
    View knowView(int index, Context presenterContext, JSONObject json) {
        if (index >= 0)
            json = getLayoutJSONObject(index, presenterContext);
        String view = json != null ? json.optString("view", "") : "";
        if (view.equalsIgnoreCase("button")) {
            return getButton(presenterContext, json);
        } else if (view.equalsIgnoreCase("imagebutton")) {
            return getImageButton(-1, presenterContext, json);
        }
        return super.knowView(-1, presenterContext, json);
    }

    private View getButton(Context presenterContext, JSONObject json) {
        Log.d(TAG, "getButton()");
        try {
            ContextThemeWrapper context = getPresenterContext();
            if (context != null) {
                Button button = new Button(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 30, 0, 0);
                button.setLayoutParams(layoutParams);
                setViewIdAndTag(button, json, true, null);
                button.setText(json.optString("label", ""));
                JSONObject attributes = json.optJSONObject("attributes");
                if (attributes != null) {
                    if (attributes.has("text_size"))
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, getValidInt(attributes.opt("text_size")));
                    if (attributes.has("text_color"))
                        button.setTextColor(getColor(presenterContext, attributes.optString("text_color")));
                    if (attributes.has("background_color"))
                        button.setBackgroundColor(getColor(presenterContext, attributes.optString("background_color")));
                }
                return setCommonAttributes(json, button, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //// "#RRGGBB" or the name of a colour resource
    private int getColor(Context context, String color) {
        if (color.contains("#"))
            return Color.parseColor(color);
        int colorId = context.getResources().getIdentifier(color, "color", context.getPackageName());
        return colorId > 0 ? context.getResources().getColor(colorId) : Color.BLACK;
    }

    boolean updateOnSubmit() {
        return new SaveAndReload().updateData();
    }

    /**
     * Marks the record done (the lists count INPROGRESS as done, and the uploads send it) and
     * closes the form.
     */
    void submit() {
        new SaveAndReload().updateDataStatus("INPROGRESS");
        ContextThemeWrapper context = getPresenterContext();
        if (context != null)
            ((Activity) context.getBaseContext()).finish();
    }

    void update() {
        new SaveAndReload().updateData();
    }

    void incrementPageCount() {
        currentPageNumber++;
    }

    void decrementPageCount() {
        if (currentPageNumber > 1)
            currentPageNumber--;
    }

    void updatePageWiseLayout() {
        ContextThemeWrapper context = getPresenterContext();
        if (context != null)
            new OnVisibilityChange().setPageWiseVisibility(context.getBaseContext());
    }

    /**
     * Asks for the camera, then the storage permission; with both, the camera app takes a photo
     * into a new file. Presenter hands the permission answers and the photo back here.
     */
    void checkForCameraPermissions(int resultOnViewId) {
        Log.d(TAG, "checkForCameraPermissions()");
        try {
            Activity activity = (Activity) getPresenterContext().getBaseContext();
            FormBuilder.resultOnViewId = resultOnViewId;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, JsonConstants.Permission.CAMERA);
            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, JsonConstants.Permission.WRITE_EXTERNAL_STORAGE);
            } else {
                File img = Commons.getOutputMediaFile();
                imagePath = img.getAbsolutePath();
                Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", img);
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                activity.startActivityForResult(captureIntent, JsonConstants.Permission.CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The photo taken is kept as the METADATA row of its image view's tag (one row per tag), with
     * the last location captured; the resume that follows shows it in the form.
     */
    void savePhoto(Context context) {
        Log.d(TAG, "savePhoto()");
        Commons.decodeFile(imagePath, 640, 480);
        String tag = String.valueOf(resultOnViewId);
        View imageView = rootView.findViewById(resultOnViewId);
        if (imageView != null && imageView.getTag() instanceof JSONObject) {
            JSONObject attributes = ((JSONObject) imageView.getTag()).optJSONObject("attributes");
            if (attributes != null)
                tag = attributes.optString("tag", tag);
        }
        saveMetaData(context, tag, resultOnViewId, imagePath);
    }

    private void saveMetaData(Context context, String tag, int viewId, String path) {
        SaveAndReload saveAndReload = new SaveAndReload();
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put(METADATA_TBL.TAG, tag);
        metadata.put(METADATA_TBL.VIEWID, String.valueOf(viewId));
        metadata.put(METADATA_TBL.PATH, path);
        metadata.put(METADATA_TBL.LAT, saveAndReload.getValueFromVariable("latitude"));
        metadata.put(METADATA_TBL.LNG, saveAndReload.getValueFromVariable("longitude"));
        metadata.put(METADATA_TBL.ACCURACY, saveAndReload.getValueFromVariable("accuracy"));
        metadata.put(METADATA_TBL.CREATED, String.valueOf(System.currentTimeMillis() / 1000));
        metadata.put(METADATA_TBL.STATUS, "OPEN");
        saveAndReload.savingMetaData(context, metadata);
    }

    /**
     * Takes a photo with the back camera without showing anything, kept as the METADATA row
     * tagged "capture_in_bg". Without the camera permission nothing is taken.
     */
    void capture_Img_In_Bg() {
        Log.d(TAG, "capture_Img_In_Bg()");
        try {
            final Context context = getPresenterContext().getBaseContext();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Camera camera = Camera.open();
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        try {
                            File img = Commons.getOutputMediaFile();
                            FileOutputStream out = new FileOutputStream(img);
                            out.write(data);
                            out.close();
                            saveMetaData(context, "capture_in_bg", 0, img.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        camera.release();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One location fix into the variables "latitude", "longitude" and "accuracy": a form saves
     * them through "variable" entries with those keys, and the photos taken after it carry them.
     */
    void captureLocationOnClick() {
        Log.d(TAG, "captureLocationOnClick()");
        try {
            new LocationCaptureTask(getPresenterContext().getBaseContext()) {
                @Override
                protected void afterExecution(String lat, String lon, String acc, int captureTime) {
                    dynamicVariables.put("latitude", lat);
                    dynamicVariables.put("longitude", lon);
                    dynamicVariables.put("accuracy", acc);
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A picked date or time goes into the view named by onclick "result_on", in onclick "format".
     */
    private class Picked implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
        final Calendar calendar = Calendar.getInstance();
        final TextView resultView;
        final SimpleDateFormat format;

        Picked(View root, JSONObject onclick, String defaultFormat) {
            resultView = root.findViewById(getValidInt(onclick.opt("result_on")));
            format = new SimpleDateFormat(onclick.optString("format", defaultFormat), Locale.getDefault());
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calendar.set(year, month, dayOfMonth);
            resultView.setText(format.format(calendar.getTime()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            resultView.setText(format.format(calendar.getTime()));
        }
    }

    /**
     * A date picker (format dd-MM-yyyy unless given); "mindate" and "maxdate" are in its format.
     */
    void getDate(View root, JSONObject onclick) {
        try {
            Picked picked = new Picked(root, onclick, "dd-MM-yyyy");
            Calendar now = picked.calendar;
            DatePickerDialog dialog = new DatePickerDialog(getPresenterContext().getBaseContext(), picked,
                    now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            if (onclick.has("mindate"))
                dialog.getDatePicker().setMinDate(picked.format.parse(onclick.optString("mindate")).getTime());
            if (onclick.has("maxdate"))
                dialog.getDatePicker().setMaxDate(picked.format.parse(onclick.optString("maxdate")).getTime());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A time picker (format HH:mm unless given).
     */
    void getTime(View root, JSONObject onclick) {
        try {
            Picked picked = new Picked(root, onclick, "HH:mm");
            new TimePickerDialog(getPresenterContext().getBaseContext(), picked,
                    picked.calendar.get(Calendar.HOUR_OF_DAY), picked.calendar.get(Calendar.MINUTE), true).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
