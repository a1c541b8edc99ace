package com.zenravio.lib;

import com.qq.sms.QQSMS;

import gameservice.GameServer;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.junit.Test;

/**
 * Test helper: starts the example suite from a JAD in MicroEmulator (headless, in this JVM, so classes and
 * /dcn.bin come through the MIDlet class loader) with the game-service stand-in, runs test bodies inside it,
 * and presses the commands of its screens.
 */
public class Suite
{
	public static MIDlet midlet;
	private static Object[] result = new Object[1];

	/** Outside the suite: starts it from the example's jad (once a JVM) and runs test.method() there; true. Inside: false. */
	public static boolean outside(Object test, String method, String jad) throws Throwable
	{
		if (test.getClass().getClassLoader().getClass().getName().endsWith("MIDletClassLoader"))
		{
			return false;
		}
		if (midlet == null)
		{
			start(jad);
		}
		ClassLoader loader = midlet.getClass().getClassLoader();
		loader.loadClass(Suite.class.getName()).getDeclaredField("midlet").set(null, midlet);
		Class c = loader.loadClass(test.getClass().getName());
		try
		{
			c.getMethod(method).invoke(c.newInstance());
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
		return true;
	}

	private static void start(String jad) throws Exception
	{
		GameServer server = new GameServer(0, new File("src/example/service"));
		System.getProperties().put("gameservice", server);
		File dir = new File("target/suite");
		dir.mkdirs();
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "suite.jar")));
		add(jar, new File("target/classes"), "");
		jar.close();
		String text = new String(read(new FileInputStream("src/example/jad/" + jad)), "UTF-8");
		text = text.replace("${gameservice.port}", "" + server.getPort()).replace("lib-1.0-example.jar", "suite.jar");
		File file = new File(dir, jad);
		OutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		Headless.main(new String[] { "--appclasspath", "target/test-classes", "--appclasspath", where(Test.class), "--appclasspath", where(QQSMS.class), file.getPath() });
		while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || Display.getDisplay(midlet).getCurrent() == null)
		{
			Thread.sleep(50);
		}
	}

	private static String where(Class c) throws Exception
	{
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	private static void add(JarOutputStream jar, File f, String name) throws IOException
	{
		if (f.isDirectory())
		{
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				add(jar, files[i], name + (name.length() == 0 ? "" : "/") + files[i].getName());
			}
			return;
		}
		jar.putNextEntry(new JarEntry(name));
		jar.write(read(new FileInputStream(f)));
	}

	static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
		{
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Hands a verify SMS text to the game-service stand-in. */
	static void verify(String smsText) throws Exception
	{
		Object server = System.getProperties().get("gameservice");
		server.getClass().getMethod("verify", new Class[] { String.class }).invoke(server, new Object[] { smsText });
	}

	/** Calls target.method(args) on its own thread, as the example runs its jobs (pay() and NETLib block); done() gives the result. */
	static Thread async(final Object target, final String method, final Object... args)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					Method[] methods = target.getClass().getMethods();
					for (int i = 0; i < methods.length; i++)
					{
						if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == args.length)
						{
							result[0] = methods[i].invoke(target, args);
						}
					}
				}
				catch (InvocationTargetException e)
				{
					result[0] = e.getCause();
				}
				catch (Throwable e)
				{
					result[0] = e;
				}
			}
		};
		result[0] = null;
		t.start();
		return t;
	}

	/** Runs job n of the example, as its menu does. */
	static Thread job(int n)
	{
		return async(midlet, "job", new Object[] { new Integer(n) });
	}

	static Object done(Thread t) throws Throwable
	{
		t.join(20000);
		if (result[0] instanceof Throwable)
		{
			throw (Throwable) result[0];
		}
		return result[0];
	}

	/** Waits for a command labelled label on the current screen, fires it, waits until the screen took it and returns its text. */
	static String press(String label) throws Exception
	{
		for (int t = 0; t < 200; t++, Thread.sleep(50))
		{
			Displayable d = Display.getDisplay(midlet).getCurrent();
			Vector commands = (Vector) call(d, "getCommands");
			for (int i = 0; i < commands.size(); i++)
			{
				Command c = (Command) commands.elementAt(i);
				if (c.getLabel().equals(label))
				{
					StringBuffer text = new StringBuffer();
					for (int j = 0; d instanceof Form && j < ((Form) d).size(); j++)
					{
						text.append(((StringItem) ((Form) d).get(j)).getText());
					}
					((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
					for (int w = 0; w < 200 && Display.getDisplay(midlet).getCurrent() == d && ((Vector) call(d, "getCommands")).contains(c); w++)
					{
						Thread.sleep(50); // until the screen has taken the command
					}
					return text.toString();
				}
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** Waits for the pay canvas to show. */
	static PayCanvas canvas() throws Exception
	{
		for (int t = 0; t < 200; t++, Thread.sleep(50))
		{
			Displayable d = Display.getDisplay(midlet).getCurrent();
			if (d instanceof PayCanvas)
			{
				return (PayCanvas) d;
			}
		}
		throw new AssertionError("no PayCanvas");
	}

	static Object call(Object o, String name, Object... args) throws Exception
	{
		Method[] methods = Displayable.class.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].getName().equals(name))
			{
				methods[i].setAccessible(true);
				return methods[i].invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
