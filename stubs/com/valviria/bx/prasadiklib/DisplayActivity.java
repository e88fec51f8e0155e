/*
 * Stand-in for the app's greeting renderer, which is not part of this source tree. It is a plain
 * replacement so the project's code can run: CommonUtils.writeDataJson hands it a data JSON file
 * (extra "dataJsonPath") and waits for request 105. It draws the design's template image with the
 * user's photo, name, message and cliparts at the schema's X/Y/Width/Height onto one bitmap (a
 * chosen background is stretched to the template's size) and saves it in company.json's SaveFormat
 * (jpg unless "png") in the data's OutputImagePath (the wallet folder when that is empty), answering
 * result=true. With DesignAutoSave "1" it does so at once; otherwise it shows the greeting with
 * Personalise (DesignDetailsActivity), Background (SmilyBackgroundActivity) and Save buttons.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayActivity extends Activity {
    static final int REQUEST_DESIGN_DETAILS = 1;
    static final int REQUEST_BACKGROUND = 2;
    JSONObject myData;
    ImageView myImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            myData = new JSONObject(CommonUtils.readFile(getIntent().getStringExtra("dataJsonPath")));
        } catch (Exception ex) {
            answer(false);
            return;
        }
        if ("1".equals(myData.optString("DesignAutoSave"))) {
            answer(save(render()));
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        myImageView = new ImageView(this);
        layout.addView(myImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addButton(layout, "Personalise", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayActivity.this, DesignDetailsActivity.class);
                intent.putExtra("schemaFilePath", myData.optString("SchemaPath"));
                intent.putExtra("deleteSelection", myData.optInt("FolderType"));
                startActivityForResult(intent, REQUEST_DESIGN_DETAILS);
            }
        });
        addButton(layout, "Background", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayActivity.this, SmilyBackgroundActivity.class);
                intent.putExtra("smily_bg_title", "Background");
                intent.putExtra("load_from_path", "Backgrounds");
                startActivityForResult(intent, REQUEST_BACKGROUND);
            }
        });
        addButton(layout, "Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(save(render()));
            }
        });
        setContentView(layout);
        myImageView.setImageBitmap(render());
    }

    void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    @Override
    public void onBackPressed() {
        answer(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == REQUEST_DESIGN_DETAILS && data.getBooleanExtra("result", false)) {
                String[] keys = {"F02", "F03", "F04", "F05", "F06", "FontColor", "FontColorName", "FontSize", "FontSizeName"};
                String[] dataKeys = {"F02", "F03", "F04", "F05", "F06", "F04FontColor", "F03FontColor", "F04FontSize", "F03FontSize"};
                for (int i = 0; i < keys.length; i++) {
                    myData.put(dataKeys[i], data.getStringExtra(keys[i]));
                }
            } else if (requestCode == REQUEST_BACKGROUND && data.getBooleanExtra("selection", false)) {
                myData.put("Background", data.getStringExtra("Value"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        myImageView.setImageBitmap(render());
    }

    void answer(boolean result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** The template (or the chosen background at its size), then the photo, cliparts and texts of the schema. */
    Bitmap render() {
        String schemaPath = myData.optString("SchemaPath");
        JSONObject schema;
        try {
            schema = new JSONObject(myData.optInt("FolderType") == 2 ? CommonUtils.readFileFromAssets(schemaPath, this) : CommonUtils.readFile(schemaPath));
        } catch (Exception ex) {
            schema = new JSONObject();
        }
        String schemaBase = schemaPath.contains(".") ? schemaPath.substring(0, schemaPath.lastIndexOf('.')) : schemaPath;
        Bitmap template = null;
        for (String path : new String[]{myData.optString("DesignPath"), schemaBase + ".pri", schemaBase + ".png"}) {
            template = decode(path);
            if (template != null) {
                break;
            }
        }
        Bitmap greeting = Bitmap.createBitmap(template == null ? 300 : template.getWidth(), template == null ? 400 : template.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(greeting);
        canvas.drawColor(Color.WHITE);
        Bitmap background = decode(myData.optString("Background"));
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, greeting.getWidth(), greeting.getHeight()), null);
        } else if (template != null) {
            canvas.drawBitmap(template, 0, 0, null);
        }
        JSONArray fields = schema.optJSONArray("Fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            String id = field.optString("Id");
            Rect rect = new Rect(field.optInt("X"), field.optInt("Y"), field.optInt("X") + field.optInt("Width", 100), field.optInt("Y") + field.optInt("Height", 40));
            if (id.equals("F03") || id.equals("F04")) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                String color = myData.optString(id + "FontColor");
                String size = myData.optString(id + "FontSize");
                paint.setColor(color.matches("-?\\d+") ? Integer.parseInt(color) : Color.BLACK);
                paint.setTextSize(size.matches("\\d+") ? Integer.parseInt(size) : 20);
                canvas.drawText(myData.optString(id), rect.left, rect.top + paint.getTextSize(), paint);
            } else {
                Bitmap picture = decode(myData.optString(id));
                if (picture != null) {
                    canvas.drawBitmap(picture, null, rect, null);
                }
            }
        }
        return greeting;
    }

    /** A file, or an asset path (with or without the file:///android_asset/ prefix). */
    Bitmap decode(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        path = path.replace("file:///android_asset/", "");
        if (new File(path).isFile()) {
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream stream = getAssets().open(path)) {
            return BitmapFactory.decodeStream(stream);
        } catch (Exception ex) {
            return null;
        }
    }

    boolean save(Bitmap greeting) {
        String folder = myData.optString("OutputImagePath").isEmpty() ? CommonUtils.mySendAnyWhereFolderPath : myData.optString("OutputImagePath");
        String name = myData.optString("ExportFileName").isEmpty() ? "Greeting" + System.currentTimeMillis() : myData.optString("ExportFileName");
        boolean png = "png".equals(CommonUtils.getStringFromJson(CommonUtils.loadCompanyJsonFile(this, myData.optString("CompanyJson")), "SaveFormat", ""));
        File file = new File(folder, name + (png ? ".png" : ".jpg"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return greeting.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
