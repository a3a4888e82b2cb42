/*
 * Drives the scale program end to end: each test starts it through MusicalScale.main or
 * AppletHost.main, waits in shown until the frame's scale panel has painted, then works its
 * widgets on the event thread through edt and checks the arrays and fields left behind. Mode and
 * parameters live in static fields of MusicalScale, so reset clears them before each test and
 * close disposes every window after it. noteClick recomputes where a degree is drawn so that
 * clicks land on notes. The playback test swaps the first MIDI channel for a recording proxy.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiChannel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs under a display (xvfb-run). Each test starts the program as it is started, then acts on
// the event thread as a user would.
class MusicalScaleTest {

	/**
	 * Semitone steps of each scale; both sum to 12, one octave, e.g. 2+2+1+2+2+2+1 for major.
	 */
	static final int[] MAJOR = {2,2,1,2,2,2,1};
	static final int[] MINOR = {2,1,2,2,1,2,2};

	@BeforeEach
	void reset() {
		// These statics outlive a test, so the appletMode of 1 set by the applet-host test would
		// otherwise reach the next one.
		MusicalScale.appletMode = 0;
		MusicalScale.param0 = 0;
		MusicalScale.param1 = 0;
	}

	@AfterEach
	void close() {
		// shown takes the first showing JFrame it finds, so an undisposed frame from an earlier
		// test could be picked up instead.
		for(Window w : Window.getWindows()) w.dispose();
	}

	// Starts the program through main and waits until the scale panel is painted.
	static MusicalScale start(String... args) throws Exception {
		MusicalScale.main(args);
		return shown();
	}

	static MusicalScale shown() throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, before failing.
		for(int t=0; t<100; t++){
			for(Frame f : Frame.getFrames()){
				if(f.isShowing() && f instanceof JFrame){
					// Assumes the scale panel is the content pane's first component, as both entry
					// points add it.
					MusicalScale s = (MusicalScale)((JFrame)f).getContentPane().getComponent(0);
					// The tests take a positive w2 that equals p2's current width as the sign that
					// painting has used the laid-out size, which noteClick depends on.
					if(s.w2 > 0 && s.w2 == s.p2.getWidth()) return s;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window painted");
	}

	static void edt(Runnable r) throws Exception {
		// invokeAndWait returns only after the runnable has run on the event thread, so the
		// assertions that follow see its effects.
		SwingUtilities.invokeAndWait(r);
	}

	// Clicks the note of the given degree where paint2 draws it.
	static void click(MusicalScale s, int degree, int button) throws Exception {
		edt(() -> s.p2.dispatchEvent(noteClick(s, degree, button)));
	}

	static MouseEvent noteClick(MusicalScale s, int degree, int button) {
		int wi = s.w2/5;
		// With w2 = 500, dx0 = 10 and NW2 = 10, wi is 100 and each degree step is (500 - 20 -
		// 100)/10 = 38, so degree 2 lands at x = 186.
		int x = s.dx0 + wi + degree*((s.w2 - s.dx0*2 - wi)/s.NW2);
		// Each degree rises one of NH*2 rows, and every three tonic entries raise the whole scale
		// by another row; D (index 3) at degree 1 uses row 16 - 1 - 1 = 14.
		int y = s.h2*(16 - s.cb1.getSelectedIndex()/3 - degree)/(s.NH*2);
		return new MouseEvent(s.p2, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, button);
	}

	@Test
	void freeStartShowsCMajorWithAllPanels() throws Exception {
		MusicalScale s = start();
		assertEquals(0, s.cb1.getSelectedIndex());
		assertTrue(s.rb1.isSelected());
		assertArrayEquals(MAJOR, s.interval0);
		assertArrayEquals(MAJOR, s.interval1);
		assertEquals(0, s.checkScale());
		assertSame(s.p1, s.btn1.getParent());
		assertSame(s.p1, s.btn2.getParent());
		assertTrue(s.p3.isShowing());
		assertTrue(s.p42.isShowing());
		assertEquals(400, SwingUtilities.getWindowAncestor(s).getHeight());
	}

	@Test
	void fixedStartShowsGMajorAdjusted() throws Exception {
		MusicalScale s = start("1", "12");
		assertEquals(12, s.cb1.getSelectedIndex());
		assertTrue(s.rb1.isSelected());
		assertEquals(0, s.checkScale());
		assertArrayEquals(new String[]{"","","","","","","#",""}, s.str1);
		Window w = SwingUtilities.getWindowAncestor(s);
		assertEquals(700, w.getWidth());
		assertEquals(200, w.getHeight());
		assertNull(s.btn1.getParent());
		assertNull(s.btn2.getParent());
		assertFalse(s.p3.isShowing());
		assertFalse(s.p42.isShowing());
	}

	@Test
	void minorButtonSwitchesTheReference() throws Exception {
		MusicalScale s = start();
		edt(s.rb2::doClick);
		assertArrayEquals(MINOR, s.interval0);
		assertArrayEquals(MAJOR, s.interval1);
		assertNotEquals(0, s.checkScale());
		edt(s.rb1::doClick);
		assertArrayEquals(MAJOR, s.interval0);
		assertEquals(0, s.checkScale());
	}

	@Test
	void tonicChoiceRebuildsTheUnadjustedScale() throws Exception {
		MusicalScale s = start();
		edt(() -> s.cb1.setSelectedIndex(3));	// D
		// Pitch classes mod 12 with no accidentals: F stays 5 and C stays 0, so the D major check
		// fails until they are sharpened.
		assertArrayEquals(new int[]{2,4,5,7,9,11,0,2}, s.high1);
		assertArrayEquals(new String[]{"","","","","","","",""}, s.str1);
		assertNotEquals(0, s.checkScale());
	}

	@Test
	void adjustAddsTheSharpsOfDMajor() throws Exception {
		MusicalScale s = start();
		edt(() -> s.cb1.setSelectedIndex(3));
		edt(s.btn1::doClick);
		assertEquals(0, s.checkScale());
		assertArrayEquals(new String[]{"","","#","","","","#",""}, s.str1);
		// checkM is indexed by tonic entry; "#2" records two sharps for D.
		assertEquals("#2", s.checkM[3]);
	}

	@Test
	void clickingNotesAddsAndRestoresAccidentals() throws Exception {
		MusicalScale s = start();
		edt(() -> s.cb1.setSelectedIndex(3));	// D Major, not adjusted
		click(s, 1, MouseEvent.BUTTON1);
		assertEquals("b", s.str1[1]);
		assertEquals(3, s.high1[1]);
		click(s, 1, MouseEvent.BUTTON3);
		assertEquals("", s.str1[1]);
		assertEquals(4, s.high1[1]);
		click(s, 2, MouseEvent.BUTTON3);
		assertEquals("#", s.str1[2]);
		assertNotEquals(0, s.checkScale());
		// The last sharp makes the scale correct: the click waits on the modal message.
		SwingUtilities.invokeLater(() -> s.p2.dispatchEvent(noteClick(s, 6, MouseEvent.BUTTON3)));
		JDialog d = null;
		for(int t=0; t<100 && d == null; t++){
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isShowing()) d = (JDialog)w;
			Thread.sleep(100);
		}
		assertNotNull(d, "no OK message");
		JOptionPane op = (JOptionPane)d.getContentPane().getComponent(0);
		assertEquals("音程　OK　！", op.getMessage());
		edt(d::dispose);
		// An empty task queued behind the click runs only once the click's dispatch has finished.
		edt(() -> {});	// the click has returned
		assertEquals(0, s.checkScale());
		assertEquals("#2", s.checkM[3]);
	}

	@Test
	void middleClickChangesNothing() throws Exception {
		MusicalScale s = start();
		int[] high = s.high1.clone();
		click(s, 3, MouseEvent.BUTTON2);
		assertArrayEquals(high, s.high1);
		assertEquals("", s.str1[3]);
	}

	@Test
	void bulkCheckFillsTheCurrentMode() throws Exception {
		MusicalScale s = start();
		for(int i=1; i<4; i++){
			int ix = i;
			edt(() -> s.cb1.setSelectedIndex(ix));
			assertFalse(s.btn2.isEnabled());
		}
		// The bulk check stays disabled through the first four unadjusted rebuilds.
		edt(() -> s.cb1.setSelectedIndex(4));	// the fifth unadjusted rebuild
		assertTrue(s.btn2.isEnabled());
		edt(s.btn2::doClick);
		for(int i=0; i<21; i++) assertNotEquals("", s.checkM[i]);
		// Every entry of the current mode gets a mark; the minor table stays untouched until rb2
		// is chosen and btn2 is clicked again.
		assertEquals("#1", s.checkM[12]);
		assertEquals("b1", s.checkM[9]);
		assertEquals("x", s.checkM[13]);
		assertEquals("", s.checkm[15]);
		edt(s.rb2::doClick);
		edt(s.btn2::doClick);
		for(int i=0; i<21; i++) assertNotEquals("", s.checkm[i]);
		assertEquals("○", s.checkm[15]);
		assertEquals("b1", s.checkm[3]);
	}

	@Test
	void adjustMarksAGapOfTwoAndRecordsFailure() throws Exception {
		MusicalScale s = start();
		edt(() -> s.cb1.setSelectedIndex(13));	// G#
		edt(s.btn1::doClick);
		// For G# the adjustment leaves "?" on degree 6 and records "x" for that tonic.
		assertEquals("?", s.str1[6]);
		assertNotEquals(0, s.checkScale());
		assertEquals("x", s.checkM[13]);
	}

	@Test
	void playSoundsTheScaleUpAndDown() throws Exception {
		MusicalScale s = start();
		List<Integer> notes = new ArrayList<>();
		List<Boolean> enabled = new ArrayList<>();
		// Every noteOn records its note number and whether btn3 was enabled at that moment; every
		// call returns null.
		s.midichs[0] = (MidiChannel)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{MidiChannel.class}, (p, m, a) -> {
					if(m.getName().equals("noteOn")){
						notes.add((Integer)a[0]);
						enabled.add(s.btn3.isEnabled());
					}
					return null;
				});
		edt(s.btn3::doClick);
		// Waits for the playback thread so the list holds every note.
		s.th.join();
		// Up the C major scale from note 60 and back down, with the top note sounded twice.
		assertEquals(List.of(60,62,64,65,67,69,71,72,72,71,69,67,65,64,62,60), notes);
		assertFalse(enabled.contains(true));
		assertTrue(s.btn3.isEnabled());
		assertEquals(-1, s.noteIx);
	}

	@Test
	void appletHostStartsAMinorFromItsParameters() throws Exception {
		MusicalScale.appletMode = 1;
		// Parameters "2" and "15" select minor and tonic entry 15; imgG is loaded through the
		// host's document base, the working directory.
		AppletHost.main(new String[]{"2", "15"});
		MusicalScale s = shown();
		assertTrue(s.rb2.isSelected());
		assertEquals(15, s.cb1.getSelectedIndex());
		assertEquals(0, s.checkScale());
		assertArrayEquals(MINOR, s.interval1);
		assertNotNull(s.imgG);
	}
}
