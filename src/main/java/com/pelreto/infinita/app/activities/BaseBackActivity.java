/*
 * Base screen with a toolbar holding a back button, an icon and a title. onCreate inflates the
 * shared layout, looks up these views, makes the back button finish the screen with a slide
 * transition, and then calls the subclass's initApp. setTitle and setIcon use the views found in
 * onCreate, so they only work once onCreate has run.
 */
package com.pelreto.infinita.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.views.TextViewCustom;

public abstract class BaseBackActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ImageView ic_back, icon;
    public TextViewCustom title;
    public View contentViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentViewLayout = getLayoutInflater().inflate(R.layout.activity_baseback, null);
        setContentView(contentViewLayout);

        toolbar = findViewById(R.id.toolbar);
        ic_back = findViewById(R.id.ic_back);
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);

        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseBackActivity.this.finish();
                BaseBackActivity.this.overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
            }
        });

        // Called last, so a subclass sees every toolbar view already bound when it fills its
        // content.
        initApp();
    }

    public abstract void initApp();

    public void setTitle(String title1){
        this.title.setText(title1);
    }

    public void setIcon(int resource){
        // Any exception from setting the image is printed and swallowed, and the previous image
        // stays.
        try {
            this.icon.setImageResource(resource);
        } catch (Exception e){
           e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed(){
        finish();
        this.overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }
}
