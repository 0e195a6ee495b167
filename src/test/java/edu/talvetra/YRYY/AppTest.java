/*
 * Drives the app through Robolectric from the DefaultActivity start screen, checking each screen's
 * list contents against rows served by the HTTP server that HostSetup starts, and checking the
 * Intent that each tap starts. Every test begins with start(), which builds the activity and then
 * settles, so requests run on the worker thread and their main-thread callbacks have finished
 * before any list is read. Navigation goes through next(), which builds the activity named by the
 * last started Intent with that same Intent, so the extras one screen sets reach the next.
 * openCategories is the common entry point for the tests that begin at the category screen.
 */
package edu.talvetra.YRYY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One test for each job of the app, from its start as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends HostSetup {

    @Test
    public void startListsStudyDialogues() throws Exception {
        // start() builds DefaultActivity and settles, so the start list's rows have arrived and
        // been laid out before they are counted or read.
        DefaultActivity activity = start();
        assertEquals("彝人彝语", activity.title.getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.articles)).getCount());
        // row() uses ListView.getChildAt, which indexes the laid-out child views, so these
        // positions hold only while the list sits at its top with the rows on screen.
        View first = row(activity, R.id.articles, 0);
        assertEquals("ꀉꂿꐥ", text(first, R.id.title_y));
        assertEquals("问候", text(first, R.id.title_h));
        assertEquals("彝人彝语", text(first, R.id.source));
        assertEquals("吃饭", text(row(activity, R.id.articles, 1), R.id.title_h));
        // The helper calls the adapter's getView itself, for position 0 and then for position 1 on
        // the same recycled view, so it checks the adapter's picture loading rather than the rows
        // the list laid out.
        assertReusedRowShowsOnlyItsOwnPicture((ListView) activity.findViewById(R.id.articles));
    }

    @Test
    public void tabsSwitchFragmentTitleAndMoreButton() throws Exception {
        DefaultActivity activity = start();
        activity.featuredButton.performClick();
        // idle() runs the main-thread work the click posted, such as a committed fragment
        // transaction, before visibility is read; no worker round is awaited here.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("推荐音乐", activity.title.getText().toString());
        assertEquals(View.VISIBLE, activity.actionBarRightButton.getVisibility());
        assertFalse(activity.featuredFragment.isHidden());
        assertTrue(activity.studyFragment.isHidden());
        // The selected tab's layout must hold a ColorDrawable of exactly this opaque colour; a
        // cast failure would mean the background is another kind of drawable.
        assertEquals(0xFFA13436, ((ColorDrawable) activity.layoutFeatured.getBackground()).getColor());
        // setIconAlpha maps 1.0 to alpha 0x80 + 0x7F = 0xFF and 0.0 to 0x80; the unsigned shift
        // >>> 24 keeps only that alpha byte, so 0xFF is not read as -1.
        assertEquals(0xFF, activity.featuredButton.getCurrentTextColor() >>> 24);
        assertEquals(0x80, activity.studyButton.getCurrentTextColor() >>> 24);

        activity.userButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("我的", activity.title.getText().toString());
        // INVISIBLE exactly: the assertion fails if the user tab makes the button GONE instead.
        assertEquals(View.INVISIBLE, activity.actionBarRightButton.getVisibility());
        assertFalse(activity.userFragment.isHidden());
        assertTrue(activity.featuredFragment.isHidden());

        // Back on the first tab the title and the button return, and the user fragment just shown
        // is hidden, so each switch must hide whichever fragment was shown last.
        activity.studyButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("彝人彝语", activity.title.getText().toString());
        assertEquals(View.VISIBLE, activity.actionBarRightButton.getVisibility());
        assertFalse(activity.studyFragment.isHidden());
        assertTrue(activity.userFragment.isHidden());
    }

    @Test
    public void featuredSongsOnceEachAndTapOpensPlayer() throws Exception {
        DefaultActivity activity = start();
        activity.featuredButton.performClick();
        // settle() rather than idle(), so work the tab posts to the worker thread, and what that
        // work posts back, has finished before the list is counted.
        settle();
        assertEquals(4, ((ListView) activity.findViewById(R.id.featuredMusic)).getCount());
        View first = row(activity, R.id.featuredMusic, 0);
        assertEquals("阿惹妞", text(first, R.id.title));
        assertEquals("歌手:吉克曲布", text(first, R.id.author));
        assertReusedRowShowsOnlyItsOwnPicture((ListView) activity.findViewById(R.id.featuredMusic));
        clickRow(activity, R.id.featuredMusic, 1);
        // getNextStartedActivity removes the Intent it returns, so a later call, or next(), sees
        // only Intents started after this one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The title extra holds the second song's name with its singer in parentheses, and
        // article_type_id travels with it to the player.
        assertEquals("正在播放:快乐的彝家(山鹰组合)", intent.getStringExtra("title"));
        assertEquals("12", intent.getStringExtra("article_type_id"));
    }

    // the featured tab's "more" button
    static ArticleTypeActivity openCategories() throws Exception {
        // On the featured tab the right-hand button opens ArticleTypeActivity; on the first tab
        // the same button opens the study list.
        DefaultActivity activity = start();
        activity.featuredButton.performClick();
        activity.actionBarRightButton.performClick();
        ArticleTypeActivity types = next(activity);
        assertEquals("推荐分类", barTitle(types));
        return types;
    }

    @Test
    public void categoriesOpenArticleListOrMusicList() throws Exception {
        ArticleTypeActivity types = openCategories();
        assertEquals(9, ((ListView) types.findViewById(R.id.types)).getCount());
        assertEquals("新闻", text(row(types, R.id.types, 1), R.id.type));
        clickRow(types, R.id.types, 1);
        Intent intent = shadowOf(types).getNextStartedActivity();
        assertEquals(ArtileListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("article_type_id"));
        // Row 4 leads to MusicListActivity instead of an article list, so the target screen
        // depends on the row; the earlier Intent was already taken, so this call returns the new
        // one.
        clickRow(types, R.id.types, 4);
        assertEquals(MusicListActivity.class.getName(),
                shadowOf(types).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void articleListShowsDatesAndOpensPage() throws Exception {
        ArticleTypeActivity types = openCategories();
        clickRow(types, R.id.types, 1);
        // The list screen gets the category's Intent, and its bar shows the category name.
        ArtileListActivity list = next(types);
        assertEquals("新闻", barTitle(list));
        View first = row(list, R.id.articles, 0);
        assertEquals("火把节开幕", text(first, R.id.title));
        assertEquals("阿苏", text(first, R.id.author));
        assertEquals("2015-07-25", text(first, R.id.date));
        // The second row's date is unpadded while the first is padded, so one fixed reformat of
        // both would break one of these assertions.
        assertEquals("2015-6-1", text(row(list, R.id.articles, 1), R.id.date));
        assertReusedRowShowsOnlyItsOwnPicture((ListView) list.findViewById(R.id.articles));
        clickRow(list, R.id.articles, 0);
        ArticleDisplayActivity page = next(list);
        // loadedUrl reads the WebView shadow's last loaded URL, so this checks what the page
        // really loaded, not only an Intent extra.
        assertEquals("http://www.app-site.example/news/21.html", loadedUrl(page));
        assertEquals("火把节开幕", barTitle(page));
    }

    @Test
    public void musicListOpensPlayer() throws Exception {
        ArticleTypeActivity types = openCategories();
        clickRow(types, R.id.types, 4);
        MusicListActivity music = next(types);
        assertEquals("推荐音乐", barTitle(music));
        assertEquals(4, ((ListView) music.findViewById(R.id.featuredMusic)).getCount());
        assertEquals("歌手:曲比阿乌", text(row(music, R.id.featuredMusic, 2), R.id.author));
        assertReusedRowShowsOnlyItsOwnPicture((ListView) music.findViewById(R.id.featuredMusic));
        clickRow(music, R.id.featuredMusic, 2);
        MusicPlayerActivity player = next(music);
        assertEquals("正在播放:远方的朋友(曲比阿乌)", player.getTitle().toString());
        // playingIndex equals the tapped row, and the player is already playing after setup and
        // settle, with no further tap.
        assertEquals(2, player.playingIndex);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void studyCategoriesContentsAndDialogue() throws Exception {
        DefaultActivity activity = start();
        // On the start tab the right-hand button opens the study categories.
        activity.actionBarRightButton.performClick();
        StudyListActivity categories = next(activity);
        assertEquals(2, ((ListView) categories.findViewById(R.id.studylist)).getCount());
        View second = row(categories, R.id.studylist, 1);
        assertEquals("节日习俗", text(second, R.id.name));
        assertEquals("中级", text(second, R.id.level));
        assertReusedRowShowsOnlyItsOwnPicture((ListView) categories.findViewById(R.id.studylist));
        clickRow(categories, R.id.studylist, 0);
        StudyContentActivity contents = next(categories);
        assertEquals("日常会话", barTitle(contents));
        assertEquals(2, ((ListView) contents.findViewById(R.id.contents)).getCount());
        assertEquals("ꑌꍂꃀ", text(row(contents, R.id.contents, 1), R.id.title_y));
        clickRow(contents, R.id.contents, 1);
        DialogueActivity dialogue = next(contents);
        // The dialogue's bar title is the tapped content's title, and its first row fills
        // soundmark, dialogues_y and dialogues_h from one served line.
        assertEquals("吃饭", barTitle(dialogue));
        View line = row(dialogue, R.id.dialogues, 0);
        assertEquals("za dza nge", text(line, R.id.soundmark));
        assertEquals("ꍂꃀꅍ", text(line, R.id.dialogues_y));
        assertEquals("吃饭了吗", text(line, R.id.dialogues_h));
    }

    static String loadedUrl(ArticleDisplayActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.view)).getLastLoadedUrl();
    }

    @Test
    public void userTabAboutPage() throws Exception {
        DefaultActivity activity = start();
        activity.userButton.performClick();
        settle();
        // Seven rows: row 0 holds the login button used in the next test, and row 6 opens the
        // about page.
        assertEquals(7, ((ListView) activity.findViewById(R.id.contents)).getCount());
        assertEquals("我的录音", text(row(activity, R.id.contents, 1), R.id.category));
        clickRow(activity, R.id.contents, 6);
        ArticleDisplayActivity about = next(activity);
        assertEquals("关于彝人彝语", barTitle(about));
        assertEquals("http://www.app-site.example/about.txt", loadedUrl(about));
    }

    @Test
    public void loginLeadsToRegisterAndItsPages() throws Exception {
        DefaultActivity activity = start();
        activity.userButton.performClick();
        settle();
        // The login button sits inside the first row's view, so it is clicked directly rather than
        // through an item click.
        row(activity, R.id.contents, 0).findViewById(R.id.loginButton).performClick();
        UserLoginActivity login = next(activity);
        assertEquals("登录", barTitle(login));
        login.findViewById(R.id.tvRegister).performClick();
        UserRegisterActivity register = next(login);
        register.findViewById(R.id.tvPrivacy).performClick();
        // The privacy Intent is only inspected and consumed here, so next(register) below builds
        // the agreement page and not the privacy one.
        Intent privacy = shadowOf(register).getNextStartedActivity();
        assertEquals(ArticleDisplayActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://www.app-site.example/privacy.html", privacy.getStringExtra("url"));
        register.findViewById(R.id.tvUseAgreement).performClick();
        ArticleDisplayActivity agreement = next(register);
        assertEquals("使用协议", barTitle(agreement));
        assertEquals("http://www.app-site.example/agreement.html", loadedUrl(agreement));
    }

    @Test
    public void backButtonClosesEachScreen() throws Exception {
        // start() runs first, which leaves WorkThread.sWorkThread set, as its own settle() needs;
        // the screens below are then built directly, without navigation.
        start();
        Class<?>[] screens = {ArticleTypeActivity.class, ArtileListActivity.class, ArticleDisplayActivity.class,
                MusicListActivity.class, StudyListActivity.class, StudyContentActivity.class,
                DialogueActivity.class, UserLoginActivity.class, UserRegisterActivity.class};
        for (Class<?> screen : screens) {
            // One Intent carries every extra any of these screens reads, so each one can be built
            // on its own; about:blank gives the WebView an empty page.
            Intent intent = new Intent().putExtra("title", "t").putExtra("url", "about:blank")
                    .putExtra("article_type_id", "1").putExtra("study_id", "1").putExtra("content_id", "101");
            // The unchecked cast lets one loop pass each Class<?> to buildActivity, which needs a
            // class of an Activity type.
            @SuppressWarnings("unchecked")
            ActionBarActivity activity = Robolectric.buildActivity(
                    (Class<ActionBarActivity>) screen, intent).setup().get();
            // left_imbt is looked up in the support action bar's custom view, so each screen must
            // install that view for this lookup to find the button.
            actionBarView(activity, R.id.left_imbt).performClick();
            // The simple class name is the failure message, so a failing run names the screen that
            // did not finish.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
