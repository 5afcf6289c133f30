/*
 * Shows a full-screen preview of the user's portrait. It first tries to decode a local copy under
 * the avatar directory, named after the last path segment of the "url" extra. If no bitmap comes
 * back, Glide loads the url itself and shows the default portrait while loading, on error, or when
 * the url is null. The close button ends the activity.
 */
package com.transsion.xuanniao.account.center.view;

import account.sdk.core.impl.center.presenter.AvatarDirProvider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

public class PortraitPreviewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xn_activity_portrait_preview);

        String url = getIntent().getStringExtra("url");
        ImageView portrait = findViewById(R.id.portrait);
        Bitmap bitmap = null;
        if (getFilesDir() != null) {
            if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1 && getFilesDir() != null) {
                // The substring starts at the last slash, so the name keeps that slash:
                // "x/a/b.jpg" gives "/b.jpg".
                String name = url.substring(url.lastIndexOf("/"));
                String path = AvatarDirProvider.getAvatarDir(this).getAbsolutePath() + "/OriPicture/avatar/" + name;
                try {
                    // decodeFile returns null for a missing or unreadable file, which sends
                    // control to the Glide fallback below.
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap != null) {
            portrait.setImageBitmap(bitmap);
        } else {
            Glide.with(getApplicationContext()).load(url).apply(buildPlaceholderOptions()).into(portrait);
        }

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The same default drawable is used for the loading placeholder, a null model and a failed
     * load.
     */
    public final RequestOptions buildPlaceholderOptions() {
        return new RequestOptions().placeholder(R.drawable.xn_portrait_default).fallback(R.drawable.xn_portrait_default).error(R.drawable.xn_portrait_default);
    }

    @Override
    public void initView() {

    }
}
