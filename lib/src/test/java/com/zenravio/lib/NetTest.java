/*
 * Tests SMS pricing and the network library inside the suite started from example-form.jad, mostly
 * by running example jobs with Suite.job and pressing their commands with Suite.press.
 * Suite.outside reruns each test method inside the MIDlet class loader and returns true outside
 * it, so every body executes only within the suite. The tests share the suite's RMS stores and the
 * GameServer's state, and Suite.verify hands the server a verify SMS text to mark a uuid verified.
 */
package com.zenravio.lib;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;

/** Jobs 3 to 9: SmsPricing and NETLib with the game-service stand-in (example-form.jad). */
public class NetTest
{
	static final String JAD = "example-form.jad";

	@Test
	public void pricingJobAndPaidNumberAfterFreeSms() throws Throwable
	{
		if (Suite.outside(this, "pricingJobAndPaidNumberAfterFreeSms", JAD)) return;
		String result = (String) Suite.done(Suite.job(3));
		assertTrue(result, result.startsWith("10660000 <- VERIFY\n"));
		assertTrue(result, result.indexOf("10661234 <- PAID98789") >= 0 && result.indexOf("sent 0/3") >= 0);
		SmsPricing pricing = new SmsPricing();
		pricing.init(Suite.midlet);
		// Records one unpaid SMS, which the test treats as the free SMS having gone out, so the
		// next prompts send paid content to the paid number.
		pricing.recordPayment(false, 1); // the free SMS went out
		String[][] rows = pricing.getPayPrompts(4, 7);
		assertEquals(2, rows.length);
		assertEquals("10661234", rows[0][0]); // paid content goes to the paid number
		// A stored credit of 4 equals this fee, so re-initialising reads it and the prompts shrink
		// to one row. The store is zeroed before the assertion so that a failure leaves no credit
		// for later tests.
		SmsUtil.saveInts(new int[] { 4, 0 }, "sms");
		pricing.init(Suite.midlet);
		rows = pricing.getPayPrompts(4, 7); // a credit equal to the fee pays it
		SmsUtil.saveInts(new int[] { 0, 0 }, "sms");
		assertTrue(rows.length == 1 && rows[0][2].indexOf("本次免费") > 0);
	}

	@Test
	public void verifyJob() throws Throwable
	{
		if (Suite.outside(this, "verifyJob", JAD)) return;
		Thread job = Suite.job(4);
		Suite.press("继续");
		assertTrue(Suite.press("返回").indexOf("发送失败，请重试") >= 0);
		assertTrue(((String) Suite.done(job)).matches("uuid [0-8]{16}"));
	}

	@Test
	public void resourceJobDownloadsThenFindsItStored() throws Throwable
	{
		if (Suite.outside(this, "resourceJobDownloadsThenFindsItStored", JAD)) return;
		byte[] file = Suite.read(new java.io.FileInputStream(new File("src/example/service/level1.txt")));
		String result = (String) Suite.done(Suite.job(5));
		assertTrue(result, result.indexOf("= true\n下载") > 0 && result.endsWith(": " + file.length + " bytes"));
		assertTrue(((String) Suite.done(Suite.job(5))).indexOf("已存储") >= 0);
		RecordReader rr = new RecordReader();
		byte[] stored = new byte[file.length];
		// The resource's record store is named by the hex hash code of its path. Each stored byte
		// is the file byte XORed with the platform property's bytes, repeated cyclically.
		rr.open(Integer.toHexString("/level1.txt".hashCode())).readFully(stored);
		byte[] key = System.getProperty("microedition.platform").getBytes();
		for (int i = 0; i < stored.length; i++)
		{
			assertEquals(file[i], stored[i] ^ key[i % key.length]);
		}
		// The server lacks this resource, so getResource shows an error screen and returns false.
		Thread missing = Suite.async(new NETLib(Suite.midlet), "getResource", "/missing.txt");
		assertTrue(Suite.press("退出").indexOf("资源不存在") >= 0);
		assertEquals(Boolean.FALSE, Suite.done(missing));
	}

	@Test
	public void scoreAndRankingJobs() throws Throwable
	{
		if (Suite.outside(this, "scoreAndRankingJobs", JAD)) return;
		// An unverified uuid gives rank -1. Once the verify text with getUUID(true) reaches the
		// server, the same score 1234 ranks 1.
		NETLib.getUUID(false); // a new uuid, not verified
		Thread job = Suite.job(6);
		assertTrue(Suite.press("退出").indexOf("（未验证）") >= 0);
		assertEquals("setScore(1234) 名次 -1", Suite.done(job));
		Suite.verify("VERIFY98789" + NETLib.getUUID(true));
		assertEquals("setScore(1234) 名次 1", Suite.done(Suite.job(6)));
		assertTrue(((String) Suite.done(Suite.job(7))).indexOf("1. 玩家 1234\n") >= 0);
	}

	@Test
	public void topUpJobWhenMoneyIsOwed() throws Throwable
	{
		if (Suite.outside(this, "topUpJobWhenMoneyIsOwed", JAD)) return;
		// The top-up SMS fails because sms.accept is off, so the score call returns -1 and the
		// ranking job still reports money owed and a null list.
		Suite.verify("VERIFY98789" + NETLib.getUUID(false));
		Thread job = Suite.job(8);
		assertTrue(Suite.press("补缴").indexOf("金额不足，差2元") >= 0);
		Suite.press("点播"); // one SMS of getPrice(4) = 2 yuan, through SMSLib: unpaid
		assertTrue(Suite.press("返回").indexOf("发送失败") >= 0);
		assertTrue(Suite.press("返回").indexOf("补缴短信后") >= 0);
		assertEquals("setScore(12000) = -1", Suite.done(job));
		job = Suite.job(7); // still owes
		assertTrue(Suite.press("退出").indexOf("金额不足") >= 0);
		assertEquals("排行榜\nnull", Suite.done(job));
	}

	@Test
	public void uuidJobAndServerDown() throws Throwable
	{
		if (Suite.outside(this, "uuidJobAndServerDown", JAD)) return;
		String result = (String) Suite.done(Suite.job(9));
		assertTrue(result, result.matches("uuid [0-8]{16}\nRMS uuid: 18 bytes"));
		// Characters 5 to 20 are the 16 digits after "uuid ". The same string is the UTF value in
		// store "uuid", which is 2 length bytes plus 16 digits, 18 in all.
		assertEquals(result.substring(5, 21), new RecordReader().open("uuid").readUTF());
		NETLib net = new NETLib(Suite.midlet);
		// Reflection points the private serviceUrl at port 1 on localhost so that the connection
		// fails.
		Field url = NETLib.class.getDeclaredField("serviceUrl");
		url.setAccessible(true);
		url.set(net, "http://127.0.0.1:1/");
		Thread list = Suite.async(net, "getRankingList");
		assertEquals("服务器错误，操作失败", Suite.press("退出"));
		assertNull(Suite.done(list));
	}
}
