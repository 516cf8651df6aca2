package com.eg.anprint.PrtManage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to a printer's raw port.
 */
public class AppSocket
{
	/** The raw printing port. */
	public static final int RAW_PORT = 9100;
	private static final int CONNECT_TIMEOUT_MS = 5000;

	private Socket socket;
	private OutputStream out;

	/**
	 * @return 0 when connected, -1 when the printer cannot be reached.
	 */
	public int Connect(String ip, int port)
	{
		try
		{
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
			out = socket.getOutputStream();
			return 0;
		}
		catch (IOException e)
		{
			Close();
			return -1;
		}
	}

	/**
	 * @return 0 when the bytes were sent, -1 when they could not be.
	 */
	public int WriteData(byte[] data, int offset, int length)
	{
		try
		{
			out.write(data, offset, length);
			return 0;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public void Close()
	{
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
		socket = null;
		out = null;
	}
}
