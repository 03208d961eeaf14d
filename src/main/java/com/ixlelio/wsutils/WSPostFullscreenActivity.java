package com.ixlelio.wsutils;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixlelio.wsutils.objects.Post;
import com.squareup.picasso.Picasso;

/**
 * A post's picture over the whole screen (the post as JSON in the extra "post"); a tap closes it.
 */
public class WSPostFullscreenActivity extends AppCompatActivity {
    private static final String TAG = WSPostFullscreenActivity.class.getName();

    /**
     * As for WSFragmentActivity: true until the first onStart, and again after a stop, so the
     * shell's update timer can tell that no post is on screen.
     */
    public static boolean isInBackground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_fullscreen);
        ImageView image = findViewById(R.id.post_image);
        image.setOnClickListener(v -> finish());
        String json = getIntent().getStringExtra("post");
        Post post = json != null ? new Gson().fromJson(json, Post.class) : null;
        if (post != null && post.getContent() != null && !post.getContent().isEmpty()) {
            Picasso.get().load(post.getContent()).error(R.drawable.no_image).into(image);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isInBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInBackground = true;
    }
}
