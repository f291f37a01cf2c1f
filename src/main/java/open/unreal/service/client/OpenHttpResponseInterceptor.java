/*
 * Unzips an HttpClient response whose entity declares gzip in its Content-Encoding by wrapping
 * that entity in GzipDecompressingEntity; every other response passes through unchanged.
 */
package open.unreal.service.client;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * 使用gzip解压的响应: unzips a gzip answer.
 */
public class OpenHttpResponseInterceptor implements HttpResponseInterceptor {

	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
		HttpEntity entity = response.getEntity();
		// A response with no body, or whose body has no encoding header, is left as it is.
		Header encoding = entity == null ? null : entity.getContentEncoding();
		if (encoding != null) {
			// The header may list several codings. The first gzip element in any letter case is
			// enough, and the return keeps the entity from being wrapped twice.
			for (HeaderElement element : encoding.getElements()) {
				if ("gzip".equalsIgnoreCase(element.getName())) {
					response.setEntity(new GzipDecompressingEntity(entity));
					return;
				}
			}
		}
	}
}
