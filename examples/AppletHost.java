// AppletHost: a stand-in for the browser that hosted the applet. It does the host's part and no
// more: answers param0 and param1 from its two arguments, takes the working directory as the
// document base (start it from the root, where img/ is), and shows the applet in a window.
//   java -cp target/classes examples/AppletHost.java 0 0
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;

import javax.swing.JFrame;

public class AppletHost implements AppletStub {

	String[] params;	// param0, param1

	AppletHost(String[] params) {
		this.params = params;
	}

	public static void main(String[] args) {
		MusicalScale applet = new MusicalScale();
		applet.setStub(new AppletHost(args));
		JFrame frame = new JFrame("MusicalScale");
		frame.getContentPane().add(applet);
		frame.setSize(700, 400);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		applet.init();
		frame.setVisible(true);
		applet.start();
	}

	public String getParameter(String name) {
		if(name.equals("param0")) return params[0];
		if(name.equals("param1")) return params[1];
		return null;
	}

	public URL getDocumentBase() {
		try {
			return Paths.get("").toAbsolutePath().toUri().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public URL getCodeBase() { return getDocumentBase(); }
	public boolean isActive() { return true; }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) { }
}
