/*
 * Static wrapper around one SMS payment library object: init2 must run first, since prepay, pay,
 * getPrice and isLimitReached call through smsLib. prepay stores item index and code and clears
 * paid; pay records the library's result.
 */
package unnamed;

import com.zenravio.lib.SMSLib;

import javax.microedition.midlet.MIDlet;

public final class PayManager
{

	private static boolean paid;
	private static int itemIndex = 0;
	private static int payCode = 0;
	private static SMSLib smsLib = null;

	public static void init2(MIDlet mid)
	{
		smsLib = new SMSLib();
		smsLib.init(mid);
	}

	public static boolean isPaid()
	{
		return paid;
	}

	public static void prepay(int i, int j)
	{
		itemIndex = i;
		payCode = j;
		paid = false;
		smsLib.prepay(itemIndex, payCode);
	}

	public static boolean pay()
	{
		paid = smsLib.pay();
		return paid;
	}

	public static String getPrice()
	{
		return String.valueOf(smsLib.getPrice(itemIndex));
	}

	public static void markPaid(boolean flag)
	{
		paid = flag;
	}

	public static boolean isLimitReached()
	{
		return smsLib.isLimit();
	}

}
