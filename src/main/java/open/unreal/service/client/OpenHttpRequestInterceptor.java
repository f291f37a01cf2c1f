/*
 * Prepares each outgoing HttpClient request. It asks for a gzip answer unless the caller already
 * set Accept-Encoding. When the request carries a body, it compresses that body into a byte array
 * and swaps the array in. Buffering the gzip output first gives the new entity a known length, so
 * Content-Length can be rewritten to match the compressed bytes.
 */
package open.unreal.service.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.entity.GzipCompressingEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * 请求内容使用gzip压缩, and asks for a gzip answer.
 */
public class OpenHttpRequestInterceptor implements HttpRequestInterceptor {

	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
		// Requests without a body, such as GET, or with a null entity, skip compression and keep
		// only the Accept-Encoding header.
		if (request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
			HttpEntityEnclosingRequest enclosing = (HttpEntityEnclosingRequest) request;
			// Runs after the client's own content headers are set, so the length is set anew.
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GzipCompressingEntity gzip = new GzipCompressingEntity(enclosing.getEntity());
			// The whole zipped body is held in memory before sending.
			gzip.writeTo(zipped);
			ByteArrayEntity entity = new ByteArrayEntity(zipped.toByteArray());
			// The content type is copied from the old entity, so only the encoding of the body
			// changes.
			entity.setContentType(enclosing.getEntity().getContentType());
			entity.setContentEncoding(gzip.getContentEncoding());
			enclosing.setEntity(entity);
			request.setHeader(HTTP.CONTENT_LEN, Long.toString(entity.getContentLength()));
			// Content-Encoding: gzip tells the server that it must inflate the body before reading
			// it.
			request.setHeader(entity.getContentEncoding());
		}
	}
}
