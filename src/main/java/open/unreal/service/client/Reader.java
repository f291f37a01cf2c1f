package open.unreal.service.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import open.unreal.service.ServiceException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers. readSize is a single shared value for all callers and threads.
 */
public class Reader{
	public static int readSize=1024;//每次读取的字节数,默认为1k
	
	public static void setReadSize(int readSize){
		Reader.readSize=readSize;
	}
	
	/**
	 * 读取服务端返回的源数据
	 * @param in
	 * @param charsetName
	 * @return
	 * @throws ServiceException
	*/
	public static String[] readSource(InputStream in,String charsetName) throws ServiceException{
		// Reads the whole body as text; null means the stream gave no bytes.
		StringBuffer sb=read(in,charsetName);
		if(sb==null){
			throw new ServiceException("Returned data format is incorrect. Original results are as follows:"+sb);
		}
		String[] rtn=null;
		// A body starting with "<html>" is treated as an error page and returned as {"error",
		// page}. Any other body is returned as a single element.
		if(sb.toString().startsWith("<html>")){
			rtn=new String[2];
			rtn[0]= "error";
			rtn[1]=sb.toString();
		}else{
			rtn=new String[1];
			rtn[0]=sb.toString();
		}
		return rtn;
	}
	
	/**
	 * 读取服务端返回的数据，编码格式为xml
	 * @param in
	 * @return
	 * @throws ServiceException
	*/
	public static String[] readConvertXml(InputStream in) throws ServiceException,SAXException,IOException,ParserConfigurationException,FactoryConfigurationError{
			String[] rtn = new String[2];
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			// A text holding "]]>" comes as several CDATA sections, read as one text.
			factory.setCoalescing(true);
			Document document = factory.newDocumentBuilder().parse(in);
			// Only the first text node under the first type and data elements is used. An empty
			// data element yields null.
			NodeList type= document.getDocumentElement().getElementsByTagName("type");
			NodeList data= document.getDocumentElement().getElementsByTagName("data");
			if((type==null)||(type.getLength()<1)||(type.item(0).getChildNodes().getLength()<1)
			  ||(data==null)||(data.getLength()<1)
			){
				throw new ServiceException("Returned data format is incorrect.");
			}
			rtn[0]=type.item(0).getChildNodes().item(0).getNodeValue();
			if(data.item(0).getChildNodes().getLength()==0){
				rtn[1]=null;
			}else{
				rtn[1]=data.item(0).getChildNodes().item(0).getNodeValue();
			}
			return rtn;
	}
	
	/**
	 * 处理服务端返还来的字符串
	 * @param str
	 * @return
	 * @throws ServiceException
	*/
	public static String[] readConvertStr(String str) throws ServiceException{
		String[] rtn = new String[2];
		if(str.startsWith("<html>")){
			rtn[0]= "error";
			rtn[1]=str;
		}else{
			// Splits at the first comma, e.g. "int,5" gives {"int","5"}. A missing comma or a
			// leading comma is rejected.
			int index=str.indexOf(",");
			if(index<=0){
				throw new ServiceException("Returned data format is incorrect. Original results are as follows:"+str);
			}
			rtn[0]=str.substring(0,index);
			rtn[1]=str.substring(index+1);
		}
		return rtn;
	}
	
	/**
	 * 对服务端返回的数据进行转换。
	 * 返回数组长度为2,第一个是类型(String),第二个是返回值(String)
	 * @param in
	 * @return
	 * @throws ServiceException
	*/
	public static String[] readConvert(InputStream in) throws ServiceException{
		String[] rtn = new String[2];
		if(in==null){
			throw new ServiceException("Returned data format is incorrect.InputStream is null.");
		}
		try{
			rtn=readConvertXml(in);
		}catch(ServiceException e){
			throw e;//转发异常 
		}catch(Exception e){
			// The rest of the stream is read as UTF-8 only to add it to the error message.
			// Failures in that read are ignored so the parse error is still reported.
			StringBuffer sb=null;
			if(in.markSupported()){
				in.mark(0);
				try{
					sb=read(in,"utf-8");
				}catch(Exception ignore){}
			}else{
				try{
					sb=read(in,"utf-8");
				}catch(Exception ignore){}
			}
			if(sb!=null){
				throw new ServiceException("Returned data format is incorrect."+sb,e);
			}
			throw new ServiceException("Returned data format is incorrect.",e);
		}
		return rtn;
	}
	
	/**
	 * 从inputStream中读取数据
	 * @param in
	 * @param charsetName
	 * @return
	 * @throws ServiceException
	*/
	public static StringBuffer read(InputStream in,String charsetName) throws ServiceException{
		try{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// A non-positive size is reset to 1024 here, which also changes the shared value.
			if(readSize<=0){
				readSize=1024;//默认为1k
			}
			int realReadSize=readSize;
			byte[] data = new byte[readSize];
			// The loop ends when read returns -1 at end of stream, or 0. The bytes are decoded
			// once at the end, so a character split between two reads stays whole. Returns null
			// rather than an empty buffer when nothing was read.
			while(realReadSize>0){
				realReadSize=in.read(data);
				if(realReadSize>0){
					bytes.write(data,0,realReadSize);
				}
			}
			StringBuffer rtn = new StringBuffer(new String(bytes.toByteArray(),charsetName));
			if(rtn.length()>0){
				return rtn;
			}else{
				return null;
			}
		}catch(IOException e){
			throw new ServiceException("Failed to read back the data",e);
		}
	}
	
}
