/*
 * Inflates every layout ID declared as a public field of Layout into a throwaway FrameLayout
 * parent under an AppCompat activity. A broken layout, or a view the theme cannot support, fails
 * with that field's name.
 */
package kr.co.tormenex.ui;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout the code names inflates under the app's AppCompat theme.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Field field : Layout.class.getFields()) {
            // The parent only supplies layout params, since attachToRoot is false; getInt(null)
            // reads the static field.
            assertNotNull(field.getName(), inflater.inflate(field.getInt(null), new FrameLayout(activity), false));
        }
    }
}
