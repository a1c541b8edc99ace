/*
 * Runs network and SMS operations for a MIDlet behind a status form. Each public operation sets
 * action and step, shows a message, may start a RequestTask, and then spins in waitUntilDone on
 * the calling thread until the form is dismissed. Server results arrive through actionEnd and
 * button presses through commandAction; both advance the shared step counter and either restore
 * the previous screen or raise flags that the waiting loop acts on. A null request after the wait
 * tells the caller the operation failed. A 16-digit device id is kept in the "uuid" record store
 * and sent with each request.
 */
package com.zenravio.lib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class NETLib implements CommandListener
{
	/**
	 * Shared with SmsPricing.buildContent through getUUID.
	 */
	private static String uuid;
	private RequestTask task;
	private int gameId;
	private String serviceUrl;
	private String smsNumber;
	private String smsPrefix;
	
	/**
	 * Operation in progress: 1 verify, 2 resource download, 3 score upload, 4 ranking;
	 * commandAction only tests for 1.
	 */
	private int action;
	
	/**
	 * actionEnd sets this to null on any failure, which the public methods report as false, -1 or
	 * null.
	 */
	private Request request;
	
	private Displayable previous;
	private MIDlet midlet;
	private Command okCommand;
	private Command cancelCommand;
	private Form form;
	/**
	 * Dialog stage read by commandAction: 0 initial prompt, 1 after a server result or SMS send, 2
	 * after a top-up.
	 */
	private int step;
	/**
	 * Set in commandAction and consumed by the waitUntilDone loop, so SMS sending runs on the
	 * waiting thread, not in the command callback.
	 */
	private boolean resendSms;
	private boolean running;
	
	private boolean topUpRequested;
	/**
	 * Parsed from the server's insufficient-funds message and divided by the index-4 price in
	 * waitUntilDone.
	 */
	private int owedAmount;
	
	public NETLib(MIDlet midlet)
	{
		this.midlet = midlet;

		form = new Form("网络功能页面");
		form.setCommandListener(this);

		gameId = Integer.parseInt( SmsUtil.getAppString(midlet, "game") );
		serviceUrl = SmsUtil.getAppString(midlet, "url_service");
		String fee=SmsUtil.getAppString(midlet, "access_0");
		// access_0 is read as number|prefix for the verification SMS.
		String[] ss=SmsUtil.split(fee, "|");
		smsNumber=ss[0];
		smsPrefix=ss[1];
		getUUID(true);
	}
	
	/**
	 * With isNeedRenew true, returns the cached id, else the stored record, else a fresh one; with
	 * false, it generates and stores a new id. Each generated character is '0' + abs(nextInt()) %
	 * 9. Storage errors are swallowed and leave uuid unchanged.
	 */
	public static String getUUID(boolean isNeedRenew)
	{
		if ( uuid == null || !isNeedRenew )
		{
			if ( isNeedRenew )
			{
				RecordReader rr = new RecordReader();
				
				try
				{
					uuid = rr.open("uuid").readUTF();
					System.out.println( uuid );
					return uuid;
				}
				catch (Exception e)
				{
				}
				finally
				{
					rr.close();
				}
			}
			
			RecordWriter rw = new RecordWriter();
			
			try
			{
				DataOutputStream dos = rw.open("uuid", false);
				StringBuffer sb = new StringBuffer();
				
				for( int i = 0; i < 16; i++ )
				{
					sb.append( (char) ('0' + Math.abs( random.nextInt() ) % 9) );
				}
				
				String generated = sb.toString();
				dos.writeUTF( generated );
				rw.commit();
				uuid = generated;
				System.out.println( uuid );
			}
			catch (Exception e)
			{
			}
			finally
			{
				rw.close();
			}
		}
		
		return uuid;
	}
	
	/**
	 * The store name is the hex hash code of name; if it opens, the resource is present. Otherwise
	 * request 20 downloads it, sending name without its first character, then saves the server's
	 * new id and the data XORed with the platform property bytes.
	 */
	public boolean getResource(String name)
	{
		RecordReader rr = new RecordReader();
		
		try
		{
			DataInputStream dis = rr.open( Integer.toHexString( name.hashCode() ) );
			dis.available();
		}
		catch (Exception e)
		{
			// Closed here because the close at the end of the method is not reached on this path.
			rr.close();
			
			// not stored yet: download it from the server
			action = 2;
			step = 0;
			showMessage("正在从服务器下载数据，请稍等", null, null);
			task = new RequestTask();
			request = new Request(20, new Object[] { new Integer(gameId), uuid, name.substring(1) });
			task.start(this, request, serviceUrl);
			waitUntilDone();
			
			if ( null == request )
			{
				return false;
			}
			
			Object[] results = request.getResults();
			
			// Result layout for request 20: [0] resource bytes, [1] replacement device id.
			byte[] data = (byte[]) results[0];
			String newUuid = (String) results[1];
			RecordWriter rw = new RecordWriter();
			
			try
			{
	 			DataOutputStream dos = rw.open("uuid", false);
				dos.writeUTF( newUuid );
				rw.commit();
				uuid = newUuid;
			}
			catch (Exception e1)
			{
				return false;
			}
			
			finally
			{
				rw.close();
			}
			
			try
			{
				OutputStream dos = rw.open(Integer.toHexString( name.hashCode() ), false);
				xorWithKey( data, System.getProperty("microedition.platform").getBytes() );
				dos.write(data);
				rw.commit();
			}
			catch (Exception e1)
			{
				return false;
			}
			
			finally
			{
				rw.close();
			}
			
			return true;
		}
		
		rr.close();
		return true;
	}
	
	public int setScore(int score, String name, String info1, String info2)
	{
		action = 3;
		step = 0;
		showMessage("正在向服务器上传数据，请稍等", null, null);
		task = new RequestTask();
		
		if ( name == null )
		{
			name = "";
		}
		
		if ( info1 == null )
		{
			info1 = "";
		}
		
		if ( info2 == null )
		{
			info2 = "";
		}
		
		request = new Request(30, new Object[] { new Integer(gameId), uuid, new Integer(score), name, info1, info2 });
		task.start(this, request, serviceUrl);
		waitUntilDone();
		
		if ( null == request )
		{
			return -1;
		}
		
		return ( (Integer) request.getResults()[0] ).intValue();
	}
	
	public String getRankingList()
	{
		action = 4;
		step = 0;
		showMessage("正在从服务器下载数据，请稍等", null, null);
		task = new RequestTask();
		request = new Request(31, new Object[] { new Integer(gameId), uuid == null ? "" : uuid });
		task.start(this, request, serviceUrl);
		waitUntilDone();
		
		if ( null == request )
		{
			return null;
		}
		
		return (String) request.getResults()[0];
	}
	
	/**
	 * No request is started; OK sets resendSms and waitUntilDone sends the SMS.
	 */
	public void verify()
	{
		action = 1;
		step = 0;
		showMessage("游戏中使用网络功能时如果提示（未验证），可使用本功能重新验证。\n验证需要发送一条免费短信，是否继续？\n　\n　", "继续", "取消");
		waitUntilDone();
	}
	
	/**
	 * Blocks the caller, polling every 100 ms. It exits only when running is false and the display
	 * reports the previous screen again, because setCurrent may take effect after restoreDisplay
	 * returns. Any exception ends the wait silently.
	 */
	private void waitUntilDone()
	{
		previous = Display.getDisplay(midlet).getCurrent();
		Display.getDisplay(midlet).setCurrent(form);
		running = true;
		
		try
		{
			while (running || Display.getDisplay(midlet).getCurrent() != previous)
			{
				if ( resendSms )
				{
					showMessage("发送验证短信中", null, null);
					resendSms = false;
					uuid = null;
					// getUUID(false) creates a new id; the text is the prefix, the literal 98789,
					// then that id.
					String content = new StringBuffer(String.valueOf(smsPrefix)).append("98789").append( getUUID(false) ).toString();
					
					if ( new SMSSender().send( new String[] { smsNumber, content } ) )
					{
						showMessage("发送成功，稍后即可使用网络功能。", null, "返回");
					}
					else
					{
						showMessage("发送失败，请重试", null, "返回");
					}
					
					// Step 1: the 返回 button is a CANCEL command, so it restores the screen.
					step++;
				}
				
				if ( topUpRequested )
				{
					topUpRequested = false;
					SMSLib smsLib = new SMSLib();
					smsLib.init(midlet);
					int access = smsLib.getPrice(4);
					
					// Integer division: owing 4 at price 2 makes two payments; owing less than one
					// price makes none.
					for (int i = 0; i < owedAmount / access; i++)
					{
						smsLib.prepay(4, 1);
						smsLib.pay();
					}
					
					showMessage("补缴短信后，请稍等再尝试使用网络功能。", null, "返回");
					step++;
				}
				
				Thread.sleep(100);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	private void restoreDisplay()
	{
		Display.getDisplay(midlet).setCurrent(previous);
		running = false;
	}

	/**
	 * A null label leaves that button off; previous commands are removed first so buttons don't
	 * accumulate.
	 */
	private void showMessage(String message, String left, String right)
	{
		form.deleteAll();
		
		if ( message != null )
		{
			form.append(message);
		}
		
		if ( okCommand != null )
		form.removeCommand(okCommand);
		
		if ( left != null )
		{
			okCommand = new Command(left, Command.OK, 1);
			form.addCommand(okCommand);
		}
		
		if ( cancelCommand != null )
		form.removeCommand(cancelCommand);
		
		if ( right != null )
		{
			cancelCommand = new Command(right, Command.CANCEL, 1);
			form.addCommand(cancelCommand);
		}
	}
	
	// 提供对网络服务器数据进行解密的功能
	private static void xorWithKey(byte[] data, byte[] key)
	{
		// XORs in place with a repeating key: 5 bytes and a 2-byte key use key indices 0,1,0,1,0.
		// Applying it twice restores the data. A non-empty data array needs a non-empty key.
		int dataLen = data.length;
		int keyLen = key.length;
		int keyIndex = 0;
		
		for( int i=0; i<dataLen; i++ ) 
		{
			data[i] = (byte)( data[i] ^ key[keyIndex] );
			keyIndex++;
			
			// if the key length is reached, index is reset to 0
			if( keyIndex==keyLen ) 
			{
				keyIndex = 0;
			}
		}
	}
	private static Random random = new Random( System.currentTimeMillis() );
	public void actionStart(Request request)
	{
	}
	
	/**
	 * Moves step from 0 to 1. Success restores the screen and keeps request for the caller; a
	 * transport error or nonzero status clears request and shows an exit button, plus 补缴 when the
	 * message reports insufficient funds.
	 */
	public void actionEnd(Request request)
	{
		step++;
		
		if (request.transportError != 0)
		{
			this.request = null;
			showMessage("服务器错误，操作失败", null, "退出");
		}
		else if ( request.status != 0 )
		{
			this.request = null;
			String msg = request.message;
			
			if ( msg.indexOf("金额不足") >= 0 )
			{
				showMessage(msg, "补缴", "退出");
				int index = msg.indexOf("差");
				// Reads one character after 差: a message ending in 差4元 gives 4.
				owedAmount = Integer.parseInt( msg.substring( index + 1, index + 2 ) );
			}
			else
			{
				showMessage(msg, null, "退出");
			}
		}
		else
		{
			restoreDisplay();
		}
	}
	
	/**
	 * Only sets flags or restores the screen; blocking work stays in waitUntilDone. At step 0 only
	 * the verify prompt has buttons; at step 1 OK requests a top-up and any other command
	 * dismisses.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		int type = command.getCommandType();
		
		switch (step)
		{
		case 0:
			
			if ( action == 1 )
			{
				if ( type == Command.CANCEL )
				{
					restoreDisplay();
				}
				
				if ( type == Command.OK )
				{
					resendSms = true;
				}
			}
			else
			{
				restoreDisplay();
			}
			
			break;
			
		case 1:
			
			if ( type == Command.OK )
			{
				topUpRequested = true;
			}
			else
			{
				restoreDisplay();
			}
			
			break;
			
		case 2:
			restoreDisplay();
		}
	}
}
