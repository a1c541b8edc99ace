/*
 * Lists nine library jobs in an implicit List, runs the chosen one on a new thread and shows its
 * result text, or its exception, in a Form with a back command. The two billing jobs pick their
 * backend from the JAD's dangcode property and refuse when the JAD was made for the other one. The
 * network jobs share one NETLib created on first use, and size and ints report what the jobs left
 * in RMS.
 */
package example;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import com.zenravio.lib.NETLib;
import com.zenravio.lib.SMSLib;
import com.zenravio.lib.SMSSender;
import com.zenravio.lib.SmsPricing;
import com.zenravio.lib.SmsUtil;

/**
 * Example MIDlet of the library com.zenravio.lib: a menu runs each job of the library and shows its result.
 * The JAD picks the SMS billing backend (dangcode: form backend, else canvas backend with QQSMS fee mode
 * qq-fee-mode); url_service points at the game-service stand-in.
 */
public class LibExample extends MIDlet implements CommandListener, Runnable
{
	/**
	 * Index i of this array labels job i + 1, and run uses it as the result form's title.
	 */
	static final String[] JOBS = { "1 短信计费 表单 (dcn.bin)", "2 短信计费 画布 (QQSMS)", "3 SmsPricing",
		"4 验证 verify", "5 下载资源 getResource", "6 上传分数 setScore", "7 排行榜 getRankingList",
		"8 补缴 (分数 12000)", "9 UUID" };
	private List menu;
	private Command back = new Command("返回", Command.BACK, 1);
	private Command exit = new Command("关闭", Command.EXIT, 1);
	/**
	 * Created by the first network job (4 to 9) and reused by later ones.
	 */
	private NETLib net;
	/**
	 * Set by commandAction just before the worker thread starts, then read by run.
	 */
	private int job;
	
	protected void startApp()
	{
		// The menu is built only once, so a resumed MIDlet shows the same list.
		if (menu == null)
		{
			menu = new List("com.zenravio.lib", List.IMPLICIT, JOBS, null);
			menu.addCommand(exit);
			menu.setCommandListener(this);
		}
		Display.getDisplay(this).setCurrent(menu);
	}
	
	protected void pauseApp()
	{
	}
	
	protected void destroyApp(boolean unconditional)
	{
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if (c == exit)
		{
			notifyDestroyed();
		}
		else if (c == back)
		{
			Display.getDisplay(this).setCurrent(menu);
		}
		else if (d == menu)
		{
			// Selecting an implicit List entry sends its select command with d being the menu, and
			// the 0-based index becomes job 1..9.
			job = menu.getSelectedIndex() + 1;
			// The blocking work runs off the UI thread so that command events of the pay screens
			// can still be delivered.
			new Thread(this).start(); // the jobs block until their screens are closed
		}
	}
	
	public void run()
	{
		String text;
		try
		{
			text = job(job);
		}
		catch (Throwable e)
		{
			// Any Throwable, errors included, becomes the text shown in the form.
			text = e.toString();
		}
		System.out.println("job " + job + ": " + text);
		Form form = new Form(JOBS[job - 1]);
		form.append(text);
		form.addCommand(back);
		form.setCommandListener(this);
		Display.getDisplay(this).setCurrent(form);
	}
	
	/** Runs job n (1..9) and returns its result as text. */
	public String job(int n) throws Exception
	{
		if (n <= 2)
		{
			// Job 1 needs a dangcode and job 2 needs none; for example, a JAD with dangcode
			// running job 2 compares true != false and gets the refusal text.
			if ((getAppProperty("dangcode") != null) != (n == 1))
			{
				return "这个JAD选了另一个计费后端：请用 " + (n == 1 ? "example-form.jad" : "example-canvas.jad 或 example-qq1.jad") + " 启动";
			}
			SMSLib lib = new SMSLib();
			lib.init(this);
			String text = lib.prepay(2, 3);
			// Blocks until the pay screen closes, so it runs on the worker thread.
			boolean paid = lib.pay();
			return "getPrice(2) = " + lib.getPrice(2) + "\nprepay: " + text + "\npay: " + paid + "\nisLimit: " + lib.isLimit()
				+ "\nRMS sms: " + ints(SmsUtil.loadInts("sms"));
		}
		if (n == 3)
		{
			SmsPricing pricing = new SmsPricing();
			pricing.init(this);
			String[][] rows = pricing.getPayPrompts(pricing.getTariff(2), 7);
			StringBuffer sb = new StringBuffer();
			int sent = 0;
			for (int i = 0; i < rows.length; i++)
			{
				sb.append(rows[i][0]).append(" <- ").append(rows[i][1]).append('\n').append(rows[i][2]).append('\n');
			}
			// Sends rows in order and stops at the first null destination or failed send, so sent
			// counts the rows that went out; e.g. 3 rows with the second failing give sent 1.
			while (sent < rows.length && rows[sent][0] != null && new SMSSender().send(rows[sent]))
			{
				sent++;
			}
			// Full success is reported only when every row was sent.
			pricing.recordPayment(sent == rows.length, sent);
			return sb.append("sent ").append(sent).append('/').append(rows.length).append("\nRMS sms: ").append(ints(SmsUtil.loadInts("sms"))).toString();
		}
		if (net == null)
		{
			net = new NETLib(this);
		}
		switch (n)
		{
		case 4:
			net.verify();
			return "uuid " + NETLib.getUUID(true);
		case 5:
			String name = "/level1.txt";
			// The store is named by the hex hash of the resource name, so its size before the
			// download tells a fresh download (-1) from a stored copy.
			String store = Integer.toHexString(name.hashCode());
			int before = size(store);
			boolean done = net.getResource(name);
			return "getResource(" + name + ") = " + done + "\n" + (before < 0 ? "下载" : "已存储") + ", RMS " + store + ": " + size(store) + " bytes";
		case 6:
			return "setScore(1234) 名次 " + net.setScore(1234, "玩家", "info1", "info2");
		case 7:
			return "排行榜\n" + net.getRankingList();
		case 8:
			return "setScore(12000) = " + net.setScore(12000, "玩家", null, null);
		default:
			return "uuid " + NETLib.getUUID(true) + "\nRMS uuid: " + size("uuid") + " bytes";
		}
	}
	
	/**
	 * Opens with create set to false so a missing store is not created; a missing store or record,
	 * or any other failure, gives -1.
	 */
	private static int size(String store)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(store, false);
			int size = rs.getRecordSize(1);
			rs.closeRecordStore();
			return size;
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Joins the values with commas, giving "-" for null and an empty string for an empty array.
	 */
	private static String ints(int[] values)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; values != null && i < values.length; i++)
		{
			sb.append(i == 0 ? "" : ",").append(values[i]);
		}
		return values == null ? "-" : sb.toString();
	}
}
