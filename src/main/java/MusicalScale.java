/*
 * Teaches scales and key signatures in a Swing panel that runs as an applet or, through main, in a
 * frame. A chosen tonic and mode feed adjustScale(0), which builds an uncorrected scale in high1,
 * interval1 and str1 from natural notes. adjustScale(1) or mouse clicks then add sharps and flats
 * until the steps match the reference pattern in interval0. The three anonymous panels read that
 * shared state while painting: paint2 draws notes and steps, paint3 draws the key signature once
 * the scale matches, and paint4 draws the per-tonic result table that setResult fills. playScale
 * turns high1 into MIDI notes and plays them on a separate thread.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class MusicalScale extends JApplet implements Runnable{
	
	static String version = "[Ver 1.1]";
	/**
	 * main sets this to 0 before building the panel, so init reads param0 and param1 from applet
	 * parameters only when hosted as an applet.
	 */
	static int appletMode = 1;	// 0:Application  1:Applet

	MusicalScale pf = this;
	Thread th = null;
	
	// パラメータ
	static int param0 = 0;		// 0:自由 1:長調固定 2:短調固定
	/**
	 * Index into item1 (0 to 20) applied to cb1 at startup when param0 is 1 or 2; init passes it
	 * to setSelectedIndex, which rejects values outside that range.
	 */
	static int param1 = 0;		// param0>0 の時の cb1の選択肢

	// 描画定数
	int dx0 = 10;	// 左右の余白
	/**
	 * Shared scratch values for clef width and height; paint2, paint3 and adjustScaleManual each
	 * recompute wi from their own panel size before using it.
	 */
	int wi = 50;
	int hi = 100;
	int w2,h2;		// 音程グラフパネルp2のサイズ
	int w3,h3;		// 調号パネルp3のサイズ
	int w4,h4;		// チェック結果パネルp42のサイズ
	int key = 0;
	int mm = 0;		// 0:長調  1:短調

	Image imgG = null;	// ト音記号イメージ

	/**
	 * Each panel height is split into NH bands (dh = height/NH); notes are placed on half-bands,
	 * height*n/(NH*2), so consecutive degrees alternate between line and space.
	 */
	int NH = 10;	// グリッド行数
	int NW2 = 8;	// グリッド列数
	int NW3 = 8;	// グリッド列数
	
	/**
	 * Filled by adjustScale(0) from high0: 2,2,1,2,2,2,1 for major and 2,1,2,2,1,2,2 for minor;
	 * checkScale compares interval1 against it.
	 */
	int[] interval0 = new int[7];	// [0]:Do-Re [6]:Si-Do の基準間隔
	int[] high0M = {0,2,4,5,7,9,11,12};	// Major基準
	/**
	 * For minor, high0M is read rotated by five degrees, giving {9,11,0,2,4,5,7,9}, the natural
	 * scale starting on La.
	 */
	int[] high0 = new int[8];	// Major/minor基準
	/**
	 * high1 holds semitone offsets from Do for the eight degrees, with index 7 the octave;
	 * interval1[i] is the step from degree i to i+1.
	 */
	int[] interval1 = new int[7];	// 実際
	int[] high1 = new int[8];

	/**
	 * Accidental per degree: "" natural, "#", "b", or "?" when one semitone is not enough;
	 * setResult counts only indices 0 to 6, so the octave copy is not counted twice.
	 */
	String[] str1 = {"","","","","","","",""};	// 変位符号
	
	int aFlag=0;
	String[] astr = {"音程調整 前","音程調整 後"};

	/**
	 * Key-signature tables in the order accidentals are added: sharp1 holds pitch indices Fa, Do,
	 * Sol, Re, La, Mi, Si and flat1 the reverse; sharp and flat hold the matching vertical
	 * half-band positions.
	 */
	int[] sharp = {6,9,5,8,11,7,10};	// ♯の音位置
	int[] sharp1 = {3,0,4,1,5,2,6};
	int[] flat = {10,7,11,8,12,9,13};	// ♭の音位置
	int[] flat1 = {6,2,5,1,4,0,3};
	String[] pitch = {"Do", "Re", "Mi", "Fa", "Sol", "La", "Si"};
	
	/**
	 * Indexed like item1 and drawn by paint4, which calls equals on every entry, so init fills
	 * them with empty strings before any paint.
	 */
	String[] checkM = new String[21];	// 全スケールチェック結果
	String[] checkm = new String[21];
	int ncheck=0;

	JPanel p1 = new JPanel();  
	JRadioButton rb1 = new JRadioButton("長調(Major)",true);
	JRadioButton rb2 = new JRadioButton("短調(minor)");
	JButton btn1 = new JButton("音程調整");
	JButton btn2 = new JButton("一括ﾁｪｯｸ");
	JButton btn3 = new JButton("演奏");
	JLabel lab1 = new JLabel("主音：", SwingConstants.RIGHT);
	/**
	 * Grouped in threes per letter (natural, sharp, flat); adjustScale and paint2 decode the index
	 * with /3 and %3, and paint2 and paint4 split each label at the parentheses.
	 */
	Object[] item1 = {"C  (ハ)","C# (嬰ハ)","Cb (変ハ)","D  (ニ)","D# (嬰ニ)","Db (変ニ)",
			"E  (ホ)","E# (嬰ホ)","Eb (変ホ)","F  (ヘ)","F# (嬰ヘ)","Fb (変ヘ)",
			"G  (ト)","G# (嬰ト)","Gb (変ト)","A  (イ)","A# (嬰イ)","Ab (変イ)",
			"B  (ロ)","B# (嬰ロ)","Bb (変ロ)"};
	JComboBox cb1 = new JComboBox(item1);
	JLabel lab2 = new JLabel("音　階", SwingConstants.CENTER);
	JPanel p2;	// 音程グラフ
	JLabel lab3 = new JLabel("　　　　調　号　　　　", SwingConstants.CENTER);
	JPanel p3;
	JPanel p4 = new JPanel();
	JPanel p41 = new JPanel();
	JLabel lab41 = new JLabel("ﾁｪｯｸ");
	JLabel lab42 = new JLabel("結果");
	JLabel lab43 = new JLabel("長調");
	JLabel lab44 = new JLabel("短調");
	JPanel p42;	// 全スケールチェック表示
	
	javax.sound.midi.Synthesizer synthe = null;
	javax.sound.midi.Instrument[] instrs = null;
	javax.sound.midi.Soundbank sb = null;
	javax.sound.midi.MidiChannel midichs[] = null;
	int lastnote;
	/**
	 * noteIx is -1 when idle; during playback it names the sounding degree, which paint2 draws in
	 * orange.
	 */
	int[] noteS = new int[8];
	int noteIx = -1;
	        
	javax.swing.border.Border border1;	// 罫線用
	javax.swing.border.Border border2;
	
	public static void main(String[] args) {	// 0:Application  1:Applet
		appletMode = 0;		// Javaアプレット形式で実行時は1とすること。
		
		// Arguments override param0 and param1; a non-numeric value makes parseInt throw before
		// the window opens.
		if(args.length > 0) param0 = Integer.parseInt(args[0]);
		if(args.length > 1) param1 = Integer.parseInt(args[1]);

		JFrame frame = new JFrame("MusicalScale  : 音階と調号 "+version);
    	frame.getContentPane().add(new MusicalScale("Win"));
    	// Fixed modes omit the key-signature and result panels, so a shorter window suffices.
    	if(param0==0)
    		frame.setSize(700, 400);
    	else
        	frame.setSize(700, 200);

    	frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
	}

	public MusicalScale() {
	}

	/**
	 * A frame has no applet host to call init, so this constructor calls it; the no-argument
	 * constructor leaves init to the applet container.
	 */
	public MusicalScale(String WinStr) {
		init();
	}
	
	public void init() {

		initMidi();		// MIDI初期化
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		border1 = BorderFactory.createLineBorder(Color.GREEN,1);
		border2 = BorderFactory.createLineBorder(Color.ORANGE,2);
		
		if(appletMode == 1){
			param0 = Integer.parseInt(getParameter("param0"));
			param1 = Integer.parseInt(getParameter("param1"));
		}

		System.out.println("param0="+param0+"  param1="+param1);
		
		p1.setLayout(new GridLayout(1,7));
		ButtonGroup g1 = new ButtonGroup();	// 長調と短調
		p1.add(rb1); g1.add(rb1); rb1.setBackground(new Color(0xffcccc));
		p1.add(rb2); g1.add(rb2); rb2.setBackground(new Color(0xccffcc));
		// The adjust and batch-check buttons exist only in free mode; fixed modes correct the
		// scale automatically instead.
		if(param0 == 0) p1.add(btn1);
		btn1.setToolTipText("自動で音程調整（＃/ｂ付加）を行う");
		p1.add(lab1);		// 主音
		p1.add(cb1);		// item1 主音リスト
		if(param0 == 0) p1.add(btn2);	// param0 = 0 の時のみ表示
		btn2.setToolTipText("個別check 5回以上で有効");	// 全音階チェックの有効化条件
		p1.add(btn3);
		contentPane.add(p1,BorderLayout.NORTH);
		p1.setBorder(border2);

		JPanel p11 = new JPanel();	// 音程グラフパネル制御用
		p11.setLayout(new BorderLayout());
		p11.add(lab2,BorderLayout.NORTH);
		lab2.setBorder(border1);
		
		// depiction of musical scale (BLUE LINE)
		p2 = new JPanel(){
			// Size is captured on every paint so both drawing and adjustScaleManual's hit-testing
			// use current dimensions.
			public void paint(Graphics g){
				super.paint(g);
				w2 = getWidth();
				h2 = getHeight();
				paint2(g);
			}
		};
		p11.add(p2);
		contentPane.add(p11);
		
		p11.setBorder(border2);

		// heading of key-signature
		JPanel p3A = new JPanel();
		p3A.setLayout(new BorderLayout());
		lab3.setBorder(border1);
		p3A.add(lab3,BorderLayout.NORTH);

		// depiction of key-signature
		p3 = new JPanel(){
			public void paint(Graphics g){
				super.paint(g);
 				w3 = getWidth();
				h3 = getHeight();
				paint3(g);
			}
		};
		p3A.add(p3);
		if(param0 == 0) contentPane.add(p3A,BorderLayout.EAST);

		p3A.setBorder(border2);

		// control and depiction of check results panel p41 and p42
		p4.setLayout(new BorderLayout());
		p41.setLayout(new GridLayout(4,1));
		p41.add(lab41);	p41.add(lab42);
		p41.add(lab43);
		lab43.setBorder(border1);
		p41.add(lab44);
		lab44.setBorder(border1);
		p4.add(p41,BorderLayout.WEST);

		p42 = new JPanel(){
			public void paint(Graphics g){
				super.paint(g);
 				w4 = getWidth();
				h4 = getHeight();
				paint4(g);
			}
		};
		p42.setToolTipText("○: 調号なし、 #n: #がｎ個、bn: bがｎ個、ｘ: 不成立、　空白: 未ﾁｪｯｸ");
		p4.add(p42);
		if(param0 == 0) contentPane.add(p4,BorderLayout.SOUTH);

		p4.setBorder(border2);

		//--------------------------------------------------------------
		//				イベント登録
		// ActionListener
		ActionListener ac = new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(ae.getSource() == btn1){	// 音程調整
					adjustScale(1);
					setResult();	// チェック結果
				}else
				if(ae.getSource() == btn2){	// 全スケール一括ﾁｪｯｸ
					checkAll();	// 21個のスケールチェック
				}else
				if(ae.getSource() == btn3){	// 演奏
					playScale();
				}else
				if(ae.getSource() == rb1 || ae.getSource() == rb2){
					adjustScale(0);
					if(param0 > 0) adjustScale(1);
				}
				repaint();
			}
		};
		btn1.addActionListener(ac);	// 音程調整
		btn2.addActionListener(ac);	// 全音階チェック
		btn3.addActionListener(ac);	// 演奏 playScale
		rb1.addActionListener(ac);	// 長調
		rb2.addActionListener(ac);	// 短調
		//
		// ItemListener
		ItemListener ti = new ItemListener(){
			public void itemStateChanged(ItemEvent ie){
				// JComboBox reports a DESELECTED event for the old item besides SELECTED for the
				// new one; ignoring it avoids rebuilding twice and counting ncheck twice.
				if(ie.getStateChange()== ItemEvent.DESELECTED) return;
					if(ie.getSource() == cb1){
						adjustScale(0);
						if(param0 > 0) adjustScale(1);
						repaint();
					}
			}
		};
		cb1.addItemListener(ti);
		//
		// MouseListener
		p2.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent me){
				Toolkit.getDefaultToolkit().beep();
				if(param0 == 0) adjustScaleManual(me);
				repaint();
			}
		});
		//
		try{
			if(appletMode == 1)
				imgG = ImageIO.read(new URL(getDocumentBase(),"img/G_clef.gif"));	// アプレットの場合
			else
				imgG = ImageIO.read(new File("../../img/G_clef.gif"));		// ローカルの場合
		} catch( IOException io ){
			io.printStackTrace();
		}

		for(int i=0; i<21; i++){ checkM[i] = ""; checkm[i] = "";}	// check results of 21 scales
		// ncheck is incremented by every adjustScale(0) call, startup calls included, and this
		// button turns on when it reaches 5.
		btn2.setEnabled(false);		// 5回以上で有効化

		// 先取り条件 param0, param1
		adjustScale(0);
		if(param0 > 0){
			if(param0 == 1)
				rb1.setSelected(true);
			else
				rb2.setSelected(true);
			cb1.setSelectedIndex(param1); // item1 主音リスト
			adjustScale(0);
			adjustScale(1);
		}

		repaint();
		
	}	//  init() end
	
	/**
	 * With f == 0, rebuilds the uncorrected scale and both interval arrays for the current tonic
	 * and mode; with any other f, corrects the current scale in place, so an f == 0 call must come
	 * first.
	 */
	public void adjustScale(int f){																// 音程調整
				// Example: "F# (嬰ヘ)" is index 10, giving k = 3 (Fa) and l = 1 (sharp).
				int k = cb1.getSelectedIndex()/3;	// 選択した音(3の倍数) -> k: 0 1 2 3 4 5 6
				int l = cb1.getSelectedIndex()%3;	// 0:自然音 1:♯ 2:♭
				if(rb1.isSelected()) mm=0; else mm=1;
				if(f==0){	// 調整前
					ncheck++;
					if(ncheck==5) btn2.setEnabled(true);
					aFlag = 0;	// astr 復帰
					for(int i=0; i<8; i++)						// 基準
						if(mm==0) high0[i] = high0M[i];			// ハ長調
						else high0[i] = high0M[(i+5)%7];		// イ短調
					// Reads natural notes from the tonic's degree onward; minor adds 2 because its
					// reference starts at La. For G major (k = 4) high1 becomes
					// {7,9,11,0,2,4,5,7}, whose steps 2,2,1,2,2,1,2 differ from the reference at
					// the sixth step.
					for(int i=0; i<8; i++){
						if(mm==0) high1[i] = high0[(k+i)%7];	// 選択された主音を基準
						else high1[i] = high0[(k+2+i)%7];
						str1[i] = "";
					}
					// A sharp or flat tonic moves both tonic and octave by a semitone; the inner
					// degrees are left for adjustScale(1).
					if(l==1) {	// ≒♯
						str1[7] = "#";
						str1[0] = "#";
						high1[0]++; high1[7]++;
					}
					if(l==2) {	// ≒♭
						str1[7] = "b";
						str1[0] = "b";
						high1[0]--; high1[7]--;
					}
					// A negative difference gets 12 added, so the step from Si (11) to the octave
					// Do (0) becomes 1.
					for(int i=0; i<7; i++){
						interval0[i]=high0[i+1]-high0[i];	// 8音階
						if(interval0[i]<0) interval0[i]+=12;
						if(interval0[i]>12) interval0[i]-=12;
						interval1[i]=high1[i+1]-high1[i];	// 8音階
						if(interval1[i]<0) interval1[i]+=12;
						if(interval1[i]>12) interval1[i]-=12;
					}
				}
				else{	// 音程調整
					aFlag = 1;
					if(checkScale()==0) return;	// 現状OKの場合、何もせずリターン
					
					// Walks the steps upward: a step one semitone too wide flattens its upper
					// note, one too narrow sharpens it, and the following step is changed to
					// match. In the G major example high1[6] becomes 6 with "#", and the last step
					// becomes 1.
					for(int i=0; i<7; i++){
						if(interval1[i] != interval0[i]){
							// One accidental cannot fix a gap of two or more, so the note is
							// marked "?" and the remaining steps are not touched.
							if(Math.abs(interval1[i]-interval0[i])>1){	// ブレが２以上の場合
								str1[i+1] = "?";
								return;
							}
							else if(interval1[i] > interval0[i]){ // above (:b)
									high1[i+1]--; interval1[i]--;
									if(i<6) interval1[i+1]++;
									// An opposite accidental cancels to natural; a second one of
									// the same kind becomes "?" since only single accidentals are
									// represented.
									if(str1[i+1].equals("")) str1[i+1] = "b";
									else if(str1[i+1].equals("#")) str1[i+1] = "";
									else str1[i+1] = "?";
								 } else {	// below (:#)
									high1[i+1]++; interval1[i]++;
									if(i<6) interval1[i+1]--;
									if(str1[i+1].equals("")) str1[i+1] = "#";
									else if(str1[i+1].equals("b")) str1[i+1] = "";
									else str1[i+1] = "?";
								 }
						}
					}
				}
	}	// adjustScale() end

	/**
	 * Uses the same geometry as paint2 in free mode to find which inner degree (1 to 6) was
	 * clicked; the tonic and octave are never hit.
	 */
	public void adjustScaleManual(MouseEvent me){	// 手動音程調整
		wi = w2/5;		// ト音記号の表示幅
		hi = h2 * 9/10;	// ト音記号の表示高さ
		int dw = (w2 - dx0*2 - wi)/NW2;	// 半音画幅
		int dh = h2 / NH;	// 半音画高さ
		int m=0;	// -1:♭  1:♯
		// Left flattens and right sharpens a natural note; a note already marked # or b returns to
		// natural whichever of these buttons is used.
		if(me.getButton() == MouseEvent.BUTTON1) m = -1;	// mouse-left
		else if(me.getButton() == MouseEvent.BUTTON3) m = 1;	// mouse-right
		else return;
		int xp = me.getX();	// mouse座標
		int yp = me.getY();
		int k = cb1.getSelectedIndex()/3;
		int rhi = dh/2;
		int rwi = rhi*4/3;	// (1.33倍)
		for(int i=1; i<7; i++){
			int xd = dx0 + wi + i*dw;
			int yd = h2 * (14+2-k-i)/(NH*2);
			if(Math.abs(xp-xd)<rwi && Math.abs(yp-yd)<rhi){
				System.out.println("adjustScaleManual m="+m+"  i="+i);
				if(str1[i].equals("")){str1[i] = (m==-1)?"b":"#"; high1[i]+=(m==-1)?-1:1;}
				else if(str1[i].equals("?")){	// "?": back to the natural note
					// Moves to the natural pitch n by the signed distance reduced to -6..5; e.g. n
					// = 0 and high1[i] = 13 gives ((-13 % 12) + 18) % 12 - 6 = -1, so the note
					// becomes 12.
					int n = (mm==0)? high0[(k+i)%7] : high0[(k+2+i)%7];
					high1[i] += ((n-high1[i])%12+18)%12-6; str1[i] = "";}
				else {high1[i]+=(str1[i].equals("b"))?1:-1; str1[i] = "";}
				// Here a step gets 12 added only when below -6, whereas adjustScale adds 12 to any
				// negative step.
				for(int j=0; j<7; j++) {				// recalculate all intervals
					interval1[j]=high1[j+1]-high1[j];	// 8音階
					if(interval1[j]<-6) interval1[j]+=12;	// for b->b->#
					if(interval1[j]>12) interval1[j]-=12;
				}
				// The staff is repainted before the modal dialog so the corrected state is visible
				// behind it.
				if(checkScale()==0){// and then lighting on p3
					repaint();
					JOptionPane.showMessageDialog(pf,"音程　OK　！","おしらせ",JOptionPane.DEFAULT_OPTION);
				}
				break;
			}
		}
		
	}
	
	/**
	 * Each setSelectedIndex fires the item listener, which rebuilds the raw scale when the
	 * selection changes; results are stored for the currently selected mode only.
	 */
	public void checkAll(){		// 全スケールチェック
		for(int i=0; i<21; i++){	// 全スケール("C  (ハ)" 0 - " Bb (変ロ)" 20)
			cb1.setSelectedIndex(i);
			adjustScale(1);	// 音程調整
			setResult();	// 全チェック結果
		}
	}

	public int checkScale(){	// 音程が基準と合っているかチェック,OKなら0を返す
		for(int i=0; i<7; i++){
			if(interval1[i] != interval0[i]) return 1;
		}
		return 0;
	}
	
	/**
	 * When no synthesizer is obtained, midichs stays null and run skips every MIDI call, so
	 * playback only animates the notes.
	 */
	public void initMidi(){			// midi initialize
		try {
			if ((synthe = javax.sound.midi.MidiSystem.getSynthesizer()) == null) {	// null:見つからない時
				System.err.println("getSynthesizer() failed");
				return;
			}
			synthe.open();
		} catch (Exception e) {
			e.printStackTrace();	// エラーを表示
			if (synthe == null) return;	// 取得できなかった時
		}
		//  チャンネル(javax.sound.midi.MidiChannelの配列)の取得
		midichs = synthe.getChannels();
		sb = synthe.getDefaultSoundbank();		// サウンドバンクの取得

		// サウンドバンクがnullでないときは、Soundbankクラスのメソッドで詳細を表示。
		if (sb != null) {
			System.err.println("sb.getDescription: " + sb.getDescription());
			System.err.println("sb.getName: " + sb.getName());
			System.err.println("sb.getVendor: " + sb.getVendor());
			System.err.println("sb.getVersion: " + sb.getVersion());
			instrs = sb.getInstruments();	// 楽器の取得
			System.err.println("+++sb.getInstruments()+++");
			System.err.println("sb: " + sb);
		} 
		else {
			// nullの時は、Synthesizerクラスのメソッドを使う。
			instrs = synthe.getAvailableInstruments();
			System.err.println("+++synthe.getAvailableInstruments()+++");
		}
		// 楽器(Instrument型配列)の数が0 (つまり、使用可能な楽器が存在しない) の時は、エラーメッセージを表示
		if (instrs.length == 0) {
			System.err.println("instrs.length = 0");
		}
		// 0番目の楽器が使用可能な楽器であれば、ローディングする。
		else if (!synthe.loadInstrument(instrs[0])) {
			System.err.println("loadInstrument() failed");
			return;
		}
	}
	
	//---------------------------------------------------------------------
	public void paint(Graphics g){
		super.paint(g);	// 背景塗りつぶし
	}
	// 音程グラフパネルp2
	public void paint2(Graphics g){
		// Fixed modes halve the clef and start notes three clef widths in, leaving room for the
		// key signature drawn at the end of this method.
		wi = w2/5;
		if(param0 > 0) wi = w2/10;	// param0 = 1, 2: 画幅縮小
		hi = h2 * 9/10;
		int wi2 = wi;
		if(param0 > 0) wi2 = wi*3;	// 音符位置の基準幅
		int dw = (w2 - dx0*2 - wi2)/NW2;	// 半音画幅
		int dh = h2 / NH;	// 半音画高さ
		int ffont = dh * 11/10;		// 文字サイズ
		String s1 = (String)cb1.getSelectedItem();
		int a = s1.indexOf("(");
		int b = s1.indexOf(")");
		String s2 = s1.substring(0,a);
		String s3 = s1.substring(a+1,b);
		if(rb1.isSelected()) lab2.setText("音　階　：　" + s2 + " Major ( " + s3 + "長調 )");
		else lab2.setText("音　階　：　" + s2 + " minor ( " + s3 + "短調 )");
		g.drawImage(imgG,dx0,h2/10,wi,hi,this);		// ト音記号
		g.setColor(Color.BLUE);
		// Rows 3 to 7 are the staff lines; rows 2 and 8 are only short ledger segments at the last
		// and first note columns.
		for(int i=2; i<9; i++){	// 横線
			int yd = h2 * i/NH;
			if(i==2) { // line for Mi
				int x0=dx0+wi2+7* dw-dw/3;
				g.drawLine(x0,yd,x0+dw*2/3,yd);
			}
			else if(i==8) {	// line for Do
				int x0=dx0+wi2-dw/3;
				g.drawLine(x0,yd,x0+dw*2/3,yd);
			}
			else g.drawLine(dx0,yd,w2-dx0,yd);
		}
		int k = cb1.getSelectedIndex()/3;	// 選択した音階
		int l = cb1.getSelectedIndex()%3;	// 0:自然音 1:＃ 2:♭
		int rhi = dh/2;
		int rwi = rhi*4/3;		// (1.33倍)
		int trfont = rhi;		// 文字サイズ_変
		if(param0 > 0) trfont = dh;	// param0 = 1, 2: 文字サイズ拡大

		java.awt.Graphics2D g2d = (java.awt.Graphics2D)g; 		// font
        java.awt.Font font0 = g2d.getFont();

		for(int i=0; i<8; i++){
			int xd = dx0 + wi2 + i* dw;
			// A higher tonic letter starts higher; e.g. k = 0, i = 0 gives h2*16/20, which is row
			// 8, the lower ledger segment.
			int yd = h2 * (14+2-k-i)/(NH*2);
			g2d.setFont(new java.awt.Font("Helvetica", java.awt.Font.BOLD, ffont));
			g2d.setColor(Color.RED);
			// In fixed modes accidentals beside notes disappear once the scale is correct, because
			// the key signature then shows them.
			if(param0 == 0 || checkScale()!=0) g2d.drawString(str1[i], xd-rwi*2*6/6, yd+rhi);
			
			g2d.setFont(font0);

			g.setColor(new Color(0xcccccc));
			g.drawLine(xd,dh/2,xd,h2-dh);	// 縦線
			g.setColor(Color.GREEN);
			if(i==noteIx) g.setColor(Color.ORANGE);
			g.fillOval(xd-rwi,yd-rhi,rwi*2,rhi*2);
			g.setColor(Color.BLUE);
			if(i==0) {
				g.drawString("基準音程(半音単位)：", dx0, trfont);
				g.setColor(Color.RED);
				g.drawString("　　　　(　実際　)：", dx0, trfont*2);
			} else {
				g.drawString(""+interval0[i-1],xd-dw/2,trfont);
				if(interval1[i-1] != interval0[i-1])
					g.setColor(Color.RED);
				g.drawString(""+interval1[i-1],xd-dw/2,trfont*2);
			}
			g.setColor(Color.BLUE);
			// Labels are movable: degree 0 is Do in major and La in minor, whatever the tonic.
			int j = (i+mm*5)%7;		// 短調はLaから始まる
			g.drawString(pitch[j],xd-3,h2-dh*4/5);
		}	// i loop end

		if(param0 == 0){
			g.setColor(Color.RED);
			if (checkScale()==0) {
				// Painting a correct scale in free mode also stores its result, so the table
				// follows manual corrections.
				g.drawString(astr[aFlag] + "：　OK !",w2/3,dh*2);
				setResult();
			}
			else g.drawString(astr[aFlag] + "：　NG !",w2/3,dh*2);
			g.setColor(Color.MAGENTA);
			g.drawString("音符を右ｸﾘｯｸで＃、左ｸﾘｯｸでｂを付加",5,h2-5);
			p3.repaint(); p4.repaint();
		} else
		if(checkScale()==0) {	// 以下、調号部の描画
			int dw3 = wi/7;		// 半音画幅
			for(int i=0; i<7; i++){ // 調号候補
				int xd = dx0 + wi + (i+1)* dw3;
				for(int j=0; j<7; j++){	// 主音からの各音
					// (k + j) % 7 turns degree j into a pitch index. For G major, degree 6 is Fa
					// with "#", matching sharp1[0], so one sharp appears in the first slot.
					if( ((k+j)%7 == sharp1[i] && str1[j].equals("#")) || ((k+j)%7 == flat1[i] && str1[j].equals("b")) ){	// i音の#/bに関して該当音を調べる
						g2d.setFont(new java.awt.Font("Helvetica", java.awt.Font.BOLD, ffont));
						g2d.setColor(Color.RED);
						int yd;
						if(str1[j].equals("#")) yd = h2 * sharp[i]/(NH*2);
						else yd = h2 * flat[i]/(NH*2);
						g2d.drawString(str1[j], xd-rwi*2*6/5, yd+rhi);	// 該当音に#/bがある場合に記号を描画
						g2d.setFont(font0);
						break;	// j loop break と次の i loop へ
					}
				}
			}	// i loop end
		}

	}	// paint2()
	
	// 調号パネルp3 制御用
	public void paint3(Graphics g){
		// Overwrites the shared wi; the staff always appears but accidentals only once the scale
		// matches.
		wi = w3/4;
		int dw = (w3 - dx0*2 - wi)/NW3;	// 半音画幅
		int dh = h3 / NH;	// 半音画高さ
		int ffont = dh * 11/10;		// 文字サイズ
		g.setColor(Color.BLUE);
		for(int i=3; i<8; i++){	// 横線
			int yd = h3 * i/NH;
			g.drawLine(dx0,yd,w3-dx0,yd);
		}
		if(checkScale()!=0) return;
		int k = cb1.getSelectedIndex()/3;	// 選択した音
		java.awt.Graphics2D g2d = (java.awt.Graphics2D)g; 		// font
        java.awt.Font font0 = g2d.getFont();
		int rhi = dh/2;
		int rwi = rhi*4/3;		// (1.33倍)
		for(int i=0; i<7; i++){	// 調号候補
			int xd = dx0 + wi + (i+1)* dw;
			int yd = h3 * sharp[i]/(NH*2);
			for(int j=0; j<7; j++){	// 主音からの各音
				if( (k+j)%7 == sharp1[i] && str1[j].equals("#") ){	// i音の#に関して該当音を調べる
					g2d.setFont(new java.awt.Font("Helvetica", java.awt.Font.BOLD, ffont));
					g2d.setColor(Color.RED);
					g2d.drawString(str1[j], xd-rwi*2*6/5, yd+rhi);	// 該当音に#がある場合に記号を描画
					g2d.setFont(font0);
					break;	// j loop break
				}
			}
		}
		// Flats use the same slot columns in a second pass, so a scale holding both kinds shows
		// both.
		for(int i=0; i<7; i++){	// 調号候補
			int xd = dx0 + wi + (i+1)* dw;
			int yd = h3 * flat[i]/(NH*2);
			for(int j=0; j<7; j++){	// 主音からの各音
				if( (k+j)%7 == flat1[i] && str1[j].equals("b") ){	// i音のbに関して該当音を調べる
					g2d.setFont(new java.awt.Font("Helvetica", java.awt.Font.BOLD, ffont));
					g2d.setColor(Color.RED);
					g2d.drawString(str1[j], xd-rwi*2*6/5, yd+rhi);	// 該当音にbがある場合に記号を描画
					g2d.setFont(font0);
					break;	// j loop break
				}
			}
		}
		
	}
	/**
	 * Four rows of h4/4: letter name, Japanese name, major result, minor result; "x" entries are
	 * red.
	 */
	public void paint4(Graphics g){	// 全スケールチェック結果用パネルp42
		g.setColor(Color.GRAY);
		for(int i=1; i<4; i++){	// 横線
			g.drawLine(0,h4*i/4,w4,h4*i/4);
		}
		for(int i=0; i<21; i++){	// 各スケール
			int xd = w4*i/21;
			g.setColor(Color.GRAY);
			g.drawLine(xd,0,xd,h4);	// 縦線
			String s1 = (String)item1[i];
			int a = s1.indexOf("(");
			int b = s1.indexOf(")");
			String s2 = s1.substring(0,a);	// 主音
			String s3 = s1.substring(a+1,b);
			g.setColor(Color.BLACK);
			g.drawString(" "+s2,xd,h4/4-1);
			g.drawString(" "+s3,xd,h4*2/4-1);
			g.setColor(Color.BLUE);
			if (checkM[i].equals("x")) g.setColor(Color.RED);
			g.drawString("　"+checkM[i],xd,h4*3/4-1);
			g.setColor(Color.BLUE);
			if (checkm[i].equals("x")) g.setColor(Color.RED);
			g.drawString("　"+checkm[i],xd,h4*4/4-1);
		}
	}
	// 選択中のスケールを演奏
	public void playScale(){
		for (int i=0; i<8; i++){
			// Lifts any note below its predecessor by an octave, changing high1 itself; for C
			// major the octave 0 becomes 12, so noteS runs 60 to 72, with 60 as middle C.
			if(i>0)	if(high1[i] < high1[i-1]) high1[i]+=12;
			noteS[i] = 60 + high1[i];			// C4をmiddleCに
		}
		// Playback runs this object's run on a new thread, leaving the event thread free to
		// repaint the highlight.
		th = new Thread(pf);
		th.start();
	}
	public void run(){
        int lpT = 300;	// loop delay time
        int loudness=64;
        btn3.setEnabled(false); 	// gray off
		// Sixteen steps: noteIx 0 to 7, then 7 down to 0, so the top note sounds twice with a
		// one-second pause between.
		for(int i=0; i<16; i++){
			if(i<8)
				noteIx = i;
			else
				noteIx = 15-i;
			int note = noteS[noteIx];
			// Each note first silences the previous one; lastnote starts at 0, so the first
			// noteOff targets note 0.
			if(midichs != null) midichs[0].noteOff(lastnote,0);
			if(midichs != null) midichs[0].noteOn(note, loudness);
			lastnote = note;
			repaint();
			try { 
				Thread.sleep(lpT);
				if(i==7) { Thread.sleep(1000); }	// 最上音で一息
			} catch (InterruptedException e) { }
		}
		if(midichs != null) midichs[0].noteOff(lastnote,0);
		noteIx = -1;
		repaint();
		btn3.setEnabled(true); 		// gray on
	}
	/**
	 * Summarises accidentals as "#n", "bn" or ○, or "x" if the steps do not match, under the
	 * current tonic and mode; G major gives "#1".
	 */
	public void setResult(){																// ﾁｪｯｸ結果出力
		int idx = cb1.getSelectedIndex();	// 選択した音番号　0 - 20
		int l1=0; int l2=0;
		for(int i=0; i<7; i++){
			if(str1[i].equals("#"))l1++;	// #の数
			if(str1[i].equals("b"))l2++;	// bの数
		}
		String s1="";
		if(l1>0)s1 += "#"+l1;
		if(l2>0)s1 += "b"+l2;
		if (s1.equals("")) s1="○";	// check結果文字列, 空白の場合
		if(checkScale()==0) {
			if(mm==0) checkM[idx] = s1;
			else checkm[idx] = s1;
		}
		else {
			if(mm==0) checkM[idx] = "x";
			else checkm[idx] = "x";
		}
	}

}	//  class MusicalScale end
