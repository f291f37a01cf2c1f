/*
 * Keeps per-call web objects and free-form data under one child node, named after this class, of
 * the tree that ContextManager.getContext() returns. getContext() creates that child on first use,
 * and every getter and setter goes through it. remove() drops the child with everything stored
 * under it. Setters log a failed store and do not throw it. The upload helper is built lazily from
 * the stored servlet context and request, so those two must be set before getUploadSuppport() is
 * first called.
 */
package open.unreal.context;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import open.arithmetic.tree.TreeException;
import open.arithmetic.tree.deftree.TreeNode;
import open.context.ContextManager;
import open.unreal.web.upload.UploadSuppport;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 服務調用上下文環境
 */
public class UnrealContext {

    /**
     * HttpServletRequest
     */
    public static final String HttpServletRequest = "HttpServletRequest";

    /**
     * UploadSuppport
     */
    public static final String UploadSuppport = "UploadSuppport";

    /**
     * HttpServletResponse
     */
    public static final String HttpServletResponse = "HttpServletResponse";
    
    /**
     * ServletContext
     */
    public static final String ServletContext = "ServletContext";
    
    /**
     * 日誌
     */
    protected static Log log = LogFactory.getLog(UnrealContext.class);

    /**
     * 構造函數
     * 禁止外部實例化
     */
    protected UnrealContext() {

    }

    /**
     * 取得上下文
     * @return TreeNode
     */
    protected static TreeNode getContext() {
        // Looked up again on every call, so whatever tree ContextManager hands back at that moment
        // decides which stored values are seen.
        TreeNode node = ContextManager.getContext();
        // 沒有就新增
        if (!node.containsKey(UnrealContext.class.getName())) {
            try {
                // 新增
                node.addChild(UnrealContext.class.getName(), null);
            } catch (TreeException e) {
                log.error(e);
            }
        }
        // Returns the child node itself, not its value, which is null. Callers store and read
        // their entries as children of this node.
        return node.getChild(UnrealContext.class.getName());
    }

    /**
     * 刪除資料
     */
    public static void remove() {
        // Does not go through getContext(), so calling remove() when nothing was stored creates
        // nothing and does nothing.
        TreeNode node = ContextManager.getContext();
        if (node.containsKey(UnrealContext.class.getName())) {
            node.removeChild(UnrealContext.class.getName());
        }
    }

    /**
     * 取得ServletContext物件
     * @return ServletContext
     */
    public static ServletContext getServletContext() {
        return (ServletContext) getContext().getChildValue(ServletContext);
    }

    /**
     * 設置ServletContext物件
     * @param servletContext ServletContext
     */
    public static void setServletContext(ServletContext servletContext) {
        try {
            // Any TreeException from addChild is only logged. The caller gets no signal, and a
            // later getServletContext() returns whatever the node holds, not necessarily this
            // argument.
            getContext().addChild(ServletContext, servletContext);
        } catch (TreeException e) {
            log.error(e);
        }
    }
    
    /**
     * 取得HttpServletRequest物件
     * @return HttpServletRequest
     */
    public static HttpServletRequest getRequest() {
        return (HttpServletRequest) getContext().getChildValue(HttpServletRequest);
    }

    /**
     * 設置HttpServletRequest物件
     * @param request HttpServletRequest
     */
    public static void setRequest(HttpServletRequest request) {
        try {
            getContext().addChild(HttpServletRequest, request);
        } catch (TreeException e) {
            log.error(e);
        }
    }

    /**
     * 取得session物件
     * @return HttpSession
     */
    public static HttpSession getSession() {
        // Needs setRequest() to have stored a request first. getSession() with no argument creates
        // a session when none exists.
        return getRequest().getSession();
    }

    /**
     * 取得上傳檔案支援器
     * @return UploadSuppport
     * @throws FileUploadException 檔案上傳錯誤
     */
    public static UploadSuppport getUploadSuppport() throws FileUploadException {
        // 沒有就建立
        if (!getContext().containsKey(UploadSuppport)) {
            try {
                // Built once per context from the servlet context and request stored at that
                // moment. Later setRequest() calls do not reach this instance until remove()
                // clears it.
                getContext().addChild(UploadSuppport, new UploadSuppport(getServletContext(), getRequest()));
            } catch (TreeException e) {
                log.error(e);
            }
        }
        return (UploadSuppport) getContext().getChildValue(UploadSuppport);
    }

    /**
     * 取得HttpServletResponse物件
     * @return HttpServletResponse
     */
    public static HttpServletResponse getResponse() {
        return (HttpServletResponse) getContext().getChildValue(HttpServletResponse);
    }

    /**
     * 設置HttpServletResponse物件
     * @param response HttpServletResponse
     */
    public static void setResponse(HttpServletResponse response) {
        try {
            getContext().addChild(HttpServletResponse, response);
        } catch (TreeException e) {
            log.error(e);
        }
    }
    
    /**
     * 取得資料
     * @param key 主鍵
     * @return 值
     */
    public static Object getData(String key) {
        return getContext().getChildValue(key);
    }

    /**
     * 設置資料
     * @param key 主鍵
     * @param data 資料
     */
    public static void setData(String key, Object data) {
        try {
            // Keys share one namespace with the constant keys, so setData("HttpServletRequest", x)
            // stores under the same key that getRequest() reads.
            getContext().addChild(key, data);
        } catch (TreeException e) {
            log.error(e);
        }
    }
    
    /**
     * 是否包含主鍵
     * @param key 主鍵
     * @return true 包含, false 不包含
     */
    public static boolean containsKey(String key) {
        return getContext().containsKey(key);
    }
}
