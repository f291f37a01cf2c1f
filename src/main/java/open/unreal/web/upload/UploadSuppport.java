/*
 * Parses a multipart servlet request with commons-fileupload as soon as an instance is
 * constructed, and keeps the resulting form fields and files for getFileItems. The static settings
 * are shared by all instances and only affect parses that start after they are set. Items above
 * the memory threshold are written to temporary files under the tempFile location, and those files
 * are handed to the servlet context's file cleaning tracker.
 */
package open.unreal.web.upload;

import java.io.File;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileCleaningTracker;

/**
 * 基于apache.commons.fileupload的上传请求解析<br>
 * 
 */
public class UploadSuppport {

	/**
	 * Memory threshold in bytes. The total request limit is maxSize times 1024, so the default of
	 * 1,048,576 allows 1,073,741,824 bytes.
	 */
	private static int maxSize = 1024 * 1024;
	private static String tempFile = "temp.tmp";


	/**
	 * 设定可用临时内存，空间不足时会写入硬盘 默认1024*1024<br>
	 * 请求总大小限制为该值*1024
	 */
	public static void setMaxSize(int maxMemorySize) {
		maxSize = maxMemorySize;
	}


	/**
	 * 设定临时文件的存放位置，超出内存阈值时写入此位置 默认temp.tmp
	 */
	public static void setTempFile(String tempFile) {
		UploadSuppport.tempFile = tempFile;
	}

	List<FileItem> fileItems = null;


	/**
	 * 解析后的Item列表
	 */
	public List<FileItem> getFileItems() {
		return fileItems;
	}


	/**
	 * 解析原始上传自带的MultiPart请求，获取其中的表单数据与上传的文件<br>
	 * 
	 * @param context:
	 *            全局的servlet context
	 * @param request:
	 *            servlet请求
	 * @throws FileUploadException
	 */
	public UploadSuppport(ServletContext context, HttpServletRequest request) throws FileUploadException {
		final DiskFileItemFactory factory = newDiskFileItemFactory(context,
				new File(tempFile));
		// Replaces the default threshold given in newDiskFileItemFactory.
		factory.setSizeThreshold(maxSize);
		final ServletFileUpload upload = new ServletFileUpload(factory);
		// The 1024L makes the product a long: a maxSize of 4,194,304 would give 4,294,967,296,
		// which overflows int.
		upload.setSizeMax(maxSize * 1024L);/* 文件总大限制 */
		// Consumes the request body stream, so a request can be parsed only once. A body over the
		// limit raises FileUploadException from this constructor.
		this.fileItems = upload.parseRequest(request);
	}


	/**
	 * 由applicationContext与可用于使用的临时文件，构造DiskItemFactory<br>
	 */
	private static DiskFileItemFactory newDiskFileItemFactory(ServletContext ctx, File repository) {
		FileCleaningTracker fileCleaningTracker = FileCleanerCleanup.getFileCleaningTracker(ctx);
		// The repository File is used as the directory for temporary files, and a relative path
		// resolves against the working directory.
		DiskFileItemFactory factory = new DiskFileItemFactory(DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD, repository);
		factory.setFileCleaningTracker(fileCleaningTracker);
		return factory;
	}

}
