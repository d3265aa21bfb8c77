/*
 * Checks how MatrixHolder turns unpacked theme and MV folders into ThemeInfo objects, and how
 * those become media objects for the editor. Every test starts from an empty theme root, and
 * storeTheme unzips one stub, reloads and expects exactly one theme. toMediaObjects takes two
 * flags: the first is true for an MV, and the second leaves the music out, which getMusicObjects
 * then gives separately. Titles are drawn into title_N.png files in the theme folder, and
 * updateTitle draws them again with new text.
 */
package com.rd.xpkuisdk.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatrixHolderTest {

    @Before
    public void setUp() {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        FileUtil.deleteDir(new File(MatrixHolder.getThemeRoot()));
    }

    /**
     * Asserts exactly one theme after reload, so it works only once per test with the root cleared
     * in setUp; a second call would find two themes.
     */
    private static ThemeInfo storeTheme(String zip) throws Exception {
        FileUtil.unzip(new File("stubs/material/theme/" + zip).getAbsolutePath(), MatrixHolder.getThemeRoot());
        MatrixHolder.reload();
        assertEquals(1, MatrixHolder.getThemes().size());
        return MatrixHolder.getThemes().get(0);
    }

    /**
     * Counts only exact class matches, so subclasses are not counted.
     */
    private static int count(List<MediaObject> list, Class<?> type) {
        int n = 0;
        for (MediaObject object : list) {
            if (object.getClass() == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aStoredThemeBecomesScenesTitlesEffectsAndMusicOverTheClips() throws Exception {
        ThemeInfo theme = storeTheme("city.zip");
        assertEquals("都市", theme.getName());
        // The padding values come from the stub, and the same 500 and 1000 appear as timeline
        // position and offset in the fragment tests.
        assertEquals(500, theme.getStartPadding());
        assertEquals(1000, theme.getEndPadding());

        // With both flags false, the theme is built as a theme with its music kept.
        List<MediaObject> all = theme.toMediaObjects(false, false);
        // The stretch background is layered first, then the title, the scene's move, the frame
        // overlay and the music.
        assertEquals(ImageObject.class, all.get(0).getClass());
        // Sort weight -1 puts the stretch background below every other layer.
        assertEquals(-1, all.get(0).getSortWeight());
        assertEquals(2, count(all, SubtitleEffectsObject.class));
        assertEquals(1, count(all, AnimationEffects.class));
        assertEquals(1, count(all, AudioObject.class));
        // 1 image + 2 subtitles + 1 animation + 1 audio = 5, where the two subtitle objects are
        // the title and the frame overlay.
        assertEquals(5, all.size());
        assertTrue(new File(theme.getFolder(), "title_0.png").isFile());

        // Music can be kept apart, as the editor does.
        assertEquals(4, theme.toMediaObjects(false, true).size());
        assertEquals(1, theme.getMusicObjects().size());
    }

    @Test
    public void anEditedTitleIsDrawnAgainWithTheNewText() throws Exception {
        ThemeInfo theme = storeTheme("holiday.zip");
        // Called for its side effect of drawing title_0.png, which is read next as the picture
        // before the edit.
        theme.toMediaObjects(false, false);
        File picture = new File(theme.getFolder(), "title_0.png");
        Bitmap before = BitmapFactory.decodeFile(picture.getPath());

        RectF area = new RectF();
        // At 1000 of 10000 the title is on screen, and area is filled with its rectangle as
        // fractions of the frame, such as left 120/640 and top 20/120.
        ThemeTitleInfo.Clip clip = theme.pickTitleClip(1000, 10000, area);
        assertNotNull(clip);
        assertEquals("假日", clip.getText());
        assertEquals(120f / 640, area.left, 1e-4);
        assertEquals(20f / 120, area.top, 1e-4);
        // Past the title's three seconds nothing is picked.
        assertNull(theme.pickTitleClip(3000, 10000, null));

        // setText changes only the clip; updateTitle draws the png again, so the decoded picture
        // must differ from before.
        clip.setText("我们的假日旅行");
        assertTrue(MatrixHolder.updateTitle(clip));
        Bitmap after = BitmapFactory.decodeFile(picture.getPath());
        assertFalse(before.sameAs(after));

        // The new text stays with the theme the list holds.
        assertEquals("我们的假日旅行", MatrixHolder.getThemes().get(0)
                .pickTitleClip(1000, 10000, null).getText());
    }

    @Test
    public void anMvUsesFiveDigitFramesAndCanLeaveItsMusicOut() throws Exception {
        // The MV is unpacked under the app cache, outside the theme root, so the later storeTheme
        // still counts exactly one theme.
        File mvRoot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mvtest");
        FileUtil.deleteDir(mvRoot);
        String folder = FileUtil.unzip(new File("stubs/material/mv/summer.zip").getAbsolutePath(), mvRoot.getPath());
        ThemeInfo mv = new ThemeInfo();
        mv.setFolder(folder);
        // This ThemeInfo is built by hand and given its folder, and MatrixHolder.save is called
        // with it before toMediaObjects.
        MatrixHolder.save(mv, folder);
        List<MediaObject> withMusic = mv.toMediaObjects(true, false);
        List<MediaObject> local = mv.toMediaObjects(true, true);
        // With the MV flag, there are two subtitle objects and one audio object; leaving the music
        // out drops the audio to zero.
        assertEquals(2, count(withMusic, SubtitleEffectsObject.class));
        assertEquals(1, count(withMusic, AudioObject.class));
        assertEquals(0, count(local, AudioObject.class));
        // Without five-digit frames (the theme layout) no frame overlay is made for an MV.
        assertEquals(1, count(storeTheme("memory.zip").toMediaObjects(true, false), SubtitleEffectsObject.class));
    }
}
