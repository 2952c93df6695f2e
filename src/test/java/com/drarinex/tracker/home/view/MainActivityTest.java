package com.drarinex.tracker.home.view;

import static com.drarinex.community.CommunityTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.drarinex.community.activity.PostActivity;
import com.drarinex.community.model.Post;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.R;
import com.drarinex.tracker.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void showsTheDareTabsAndOpensThePushedPost() throws Exception {
        String postId = mServer.community.addPost("2", "ann", "Ten thousand steps", false).id;
        Intent intent = new Intent().putExtra("EXTRA_COMMUNITY_PUSH_NOTIFICATION", true)
                .putExtra("EXTRA_COMMUNITY_PUSH_NOTIFICATION_POST_ID", postId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.community_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Steps", pager.getAdapter().getPageTitle(1));

        ShadowActivity shadow = shadowOf(activity);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(PostActivity.class.getName(), started[0].getComponent().getClassName());
        Post post = started[0].getParcelableExtra("post");
        assertEquals("Ten thousand steps", post.getText());
    }
}
