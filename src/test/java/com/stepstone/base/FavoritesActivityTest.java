/*
 * Robolectric tests of the favorites screen, which reads from the app database. A logged-out
 * visitor gets the login first, and cancelling it closes the screen. A logged-in candidate sees
 * only the favorites for country de, newest first, and can open an online one in the swiping offer
 * view. Offline or deleted favorites leave both the list and the database. Favorites are written
 * straight into the database before the screen opens. An empty list swaps in the no-offers layout,
 * whose search button opens the job search.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.stepstone.base.data.Offer;
import com.stepstone.base.db.StepstoneDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favorites of a logged-in candidate. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    /**
     * Writes a minimal favorite, with only id, title and site country, straight into the database,
     * and closes its own connection so the screen can read the favorite later.
     */
    private static void addFavorite(int offerId, String country) {
        Offer offer = new Offer();
        offer.setOfferId(offerId);
        offer.setJobTitle("Offer " + offerId);
        offer.setSitecountry(country);
        StepstoneDbAdapter db = new StepstoneDbAdapter(RuntimeEnvironment.getApplication()).openForWrite();
        db.addFavorites(offer);
        db.close();
    }

    /**
     * Checks the database rather than the list, so a removal is confirmed in storage too.
     */
    private static boolean isFavorite(int offerId) {
        StepstoneDbAdapter db = new StepstoneDbAdapter(RuntimeEnvironment.getApplication()).openForRead();
        boolean found = db.existsFavorites(offerId);
        db.close();
        return found;
    }

    private static FavoritesActivity open() {
        return (FavoritesActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class));
    }

    /**
     * List items are Offer objects, so the id tells which favorite sits at a position.
     */
    private static int offerAt(ListView list, int position) {
        return ((Offer) list.getAdapter().getItem(position)).getOfferId();
    }

    @Test
    public void loggedOutTheLoginComesFirstAndCancellingCloses() {
        FavoritesActivity screen = open();
        Intent login = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Cancelling the login leaves the screen with nothing to show, so it finishes.
        shadowOf(screen).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCountrysFavoritesNewestFirstAndAnOnlineOneOpens() {
        Host.logInAnna();
        addFavorite(3, "de");
        addFavorite(49, "be");
        addFavorite(41, "de");
        FavoritesActivity screen = open();
        ListView list = screen.getListView();
        // Offer 49 is stored for be and left out. Of the two de offers, 41 was added last and
        // comes first, ahead of the lower id 3.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(41, offerAt(list, 0));
        assertEquals(3, offerAt(list, 1));

        shadowOf(list).performItemClick(1);
        // The one-element array lets the lambda keep the intent it finds while polling.
        Intent[] opened = new Intent[1];
        Host.idleUntil(() -> (opened[0] = Host.nextStarted()) != null);
        assertEquals(ShowOfferSwipingActivity.class.getName(), opened[0].getComponent().getClassName());
        // The offer view receives the tapped position as offersIndex, here 1 for offer 3.
        assertEquals(1, opened[0].getIntExtra("offersIndex", -1));
    }

    @Test
    public void offlineAndDeletedFavoritesLeaveTheList() {
        Host.logInAnna();
        addFavorite(44, "de");
        addFavorite(5, "de");
        FavoritesActivity screen = open();
        ListView list = screen.getListView();

        // Offer 44 sits at position 1 because 5 was added after it; tapping it brings up the
        // offline dialog offering its removal.
        shadowOf(list).performItemClick(1);
        Host.idleUntil(() -> screen.defaultAlertDialog.isShowing());
        assertEquals(screen.getString(R.string.alert_dialog_message_offline_favorites),
                shadowOf(screen.defaultAlertDialog).getMessage().toString());
        screen.defaultAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pass(0);
        assertFalse(isFavorite(44));
        // Confirming removes offer 44 from the database and the list, leaving offer 5 alone at
        // position 0.
        assertEquals(1, list.getAdapter().getCount());

        // The long-press listener is called directly, with no view, to ask for deletion of the
        // item at position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(screen.getString(R.string.alert_dialog_message_delete_favorites),
                shadowOf(screen.defaultAlertDialog).getMessage().toString());
        screen.defaultAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pass(0);
        assertFalse(isFavorite(5));
        // With the last favorite gone, the screen hides the list layout and shows the no-offers
        // layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.favoritesNoOffersLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.favoritesOffersLayout).getVisibility());

        screen.findViewById(R.id.noOffersSearchButton).performClick();
        assertEquals(JobSearchActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }
}
