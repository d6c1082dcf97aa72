package kd.bos.print.service.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 流工具类
 * 
 */
@Deprecated
public class StreamUtil{
	
	public static final Log log = LogFactory.getLog(StreamUtil.class);

	/**
	 * 复制流
	 * @param inputStream InputStream
	 * @param outputStream OutputStream
	 * @param size int 缓冲区大小
	 * @return int 复制的字节数
	 * @throws IOException
	 */
	public static int copy(final InputStream inputStream, final OutputStream outputStream, final int size)
			throws IOException{
		return kd.bos.print.core.ctrl.common.util.StreamUtil.copy(inputStream, outputStream, size);
	}

	/**
	 * 转换InputStream到byte[]
	 * @param is InputStream
	 * @return byte[]
	 */
	public static byte[] readInputStream(final InputStream is) throws IOException{
		return kd.bos.print.core.ctrl.common.util.StreamUtil.readInputStream(is);
	}

	/**
	 * 关闭InputStream流
	 * @param is InputStream
	 */
	public final static void closeStream(final InputStream is){
		kd.bos.print.core.ctrl.common.util.StreamUtil.closeStream(is);
	}

	/**
	 * 关闭OutputStream流
	 * @param os OutputStream
	 */
	public final static void closeStream(final OutputStream os){
		kd.bos.print.core.ctrl.common.util.StreamUtil.closeStream(os);
	}

	/**
	 * 关闭RandomAccessFile流
	 * @param file RandomAccessFile
	 */
	public final static void closeStream(final RandomAccessFile file){
		kd.bos.print.core.ctrl.common.util.StreamUtil.closeStream(file);
	}

}
