/*
 * Robolectric tests of the gallery slideshow. openGallery reaches the screen through the home
 * drawer, checks the started intent and builds the activity from that intent through a controller.
 * The tests check how many of the stub's images pass the date filter, that they load as bitmaps,
 * and that the pager advances by itself. They also check the empty case and a status row lacking
 * its code. Tests that leave the screen running end by pausing, stopping and destroying it through
 * the controller.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.StubServer.dataSet;
import static stub.StubServer.row;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.galnofen.vikastravels.activity.GalleryActivity;
import com.galnofen.vikastravels.activity.NavigationDrawerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GalleryTest extends AppTestBase {

    /** Opens the gallery from the home screen's drawer. */
    private static ActivityController<GalleryActivity> openGallery() {
        NavigationDrawerActivity home = start(NavigationDrawerActivity.class);
        openFromDrawer(home, R.id.nav_gallery);
        // The drawer only records the started intent; the gallery is built here from it so the
        // test holds its controller.
        Intent intent = waitForStarted(home);
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup();
    }

    /**
     * True only once the pager has that child and its ImageView holds a BitmapDrawable. The bounds
     * check matters because getChildAt returns null past the last child, and the cast call would
     * then fail.
     */
    private static boolean imageShown(ViewPager pager, int child) {
        return child < pager.getChildCount() && ((ImageView) pager.getChildAt(child)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void galleryShowsTheServersImagesAsASlideshow() {
        ActivityController<GalleryActivity> screen = openGallery();
        GalleryActivity gallery = screen.get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        // two gallery images hold today's date; the third has expired
        assertEquals(2, pager.getAdapter().getCount());
        waitFor(() -> imageShown(pager, 0) && imageShown(pager, 1));
        // The first page holds a bitmap 64 pixels wide, the decoded server image rather than just
        // any drawable.
        assertEquals(64, ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        // Reaching item 1 with no swipe shows the pager moves on by itself.
        waitFor(() -> pager.getCurrentItem() == 1);
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void withNoGalleryImagesForTodayItSaysSoAndCloses() {
        // Moves every banner element's end date into the past, so no gallery image is current when
        // the screen asks.
        NodeList banners = stub.data.getElementsByTagName("banner");
        for (int i = 0; i < banners.getLength(); i++) {
            ((Element) banners.item(i)).setAttribute("end", "2021-01-01T00:00:00+0530");
        }
        GalleryActivity gallery = openGallery().get();
        // The screen reports the empty list in a dialog, and its positive button closes the
        // gallery.
        assertEquals("Data Not Found.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void aStatusWithoutItsCodeStillShowsTheImages() {
        // The status row carries only StatusMessage, without the code field. The one Type 3 row,
        // whose dates span today, must still give one page.
        stub.operation("ApplicationSplashScreenList", request -> dataSet(
                row("SplashScreenList", "id", 11, "Type", 3, "Details", stub.baseUrl() + "/images/gallery1.png",
                        "StartDate", "2020-01-01T00:00:00+0530", "EndDate", "2035-12-31T23:59:59+0530", "Duration", 2),
                row("StatusMessage", "StatusMessage", "OK")));
        ActivityController<GalleryActivity> screen = openGallery();
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getAdapter().getCount());
        screen.pause().stop().destroy();
    }
}
