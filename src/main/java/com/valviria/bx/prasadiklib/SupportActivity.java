/*
 * Support screen that shows the support website and opens it, or one of three configured pages, in
 * a browser chooser, with a back button that simply finishes. onCreate wires every listener once.
 * The crash-close helper runs both at creation and on each resume.
 */
package com.valviria.bx.prasadiklib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    private Button myButtonBackSupport;
    private TextView myTextViewUrl;
    private Button myButtonSupportAboutUs;
    private Button myButtonSupportContactUs;
    private Button myButtonSupportOurProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // Shared values are set up before any other CommonUtils call on this screen.
        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);

        myButtonBackSupport = (Button) findViewById(R.id.buttonBackSupport);
        myButtonSupportAboutUs = (Button) findViewById(R.id.buttonSupportAboutUs);
        myButtonSupportContactUs = (Button) findViewById(R.id.buttonSupportContactUs);
        myButtonSupportOurProducts = (Button) findViewById(R.id.buttonSupportOurProducts);
        myTextViewUrl = (TextView) findViewById(R.id.textViewUrl);
        myTextViewUrl.setText(getResources().getString(R.string.support_website));
        String url = getResources().getString(R.string.support_website);
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        myButtonBackSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myButtonSupportAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about, contact and product URLs are parsed as stored, without the scheme
                // check applied to the website URL.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.support_about_us_url)));
                startActivity(Intent.createChooser(myIntent, "Chose browser"));
            }
        });
        myButtonSupportContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.support_contact_us_url)));
                startActivity(Intent.createChooser(myIntent, "Chose browser"));
            }
        });
        myButtonSupportOurProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.support_product_url)));
                startActivity(Intent.createChooser(myIntent, "Chose browser"));
            }
        });
        // A final copy is needed because the anonymous listener can only capture effectively final
        // locals, and url is reassigned above.
        final String finalUrl = url;
        myTextViewUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                startActivity(Intent.createChooser(myIntent, "Chose browser"));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated here so the check runs every time the screen returns to the foreground, not
        // only when it is created.
        CommonUtils.closeOnCrashApp(this);
    }
}
