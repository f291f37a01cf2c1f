/*
 * Writes a MulripleVO as JSON text and reads it back. The writer emits an object tagged with type
 * "MulripleVO" and an optional recordVO and recordSets array, delegating each part to
 * RecordVOJsonConvert and RecordSetVOJsonConvert. The readers check that tag, then either build a
 * new MulripleVO or fill a given one, adding each parsed record set under its own name.
 */
package open.unreal.web.convert;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import open.model.IRecordSetVO;
import open.model.ModelException;
import open.model.MulripleVO;
import open.model.RecordVO;

public class MulripleVOJsonConvert {

	public static StringBuffer toJsonStringBuffer(MulripleVO mvo){
		
		if(mvo != null){
			
			// Keys are written unquoted, giving for example
			// {type:"MulripleVO",recordVO:{...},recordSets:[...]}.
			StringBuffer sb = new StringBuffer("{type:\"MulripleVO\",");
			
			List<IRecordSetVO> recordSets = mvo.getRecordSets();
			
			if(mvo.getRecordVO() != null){
				
				sb.append("recordVO:").append(RecordVOJsonConvert.toJsonStringBuffer(mvo.getRecordVO()));
			
				// The comma is written only when a recordSets array follows the recordVO.
				if(recordSets.size() > 0)
					sb.append(",");
			}
			
			if(recordSets.size() > 0){

				sb.append("recordSets:[");
				
				for(int i = 0 ; i < recordSets.size() ;i ++){
					
					IRecordSetVO recordSetVO = recordSets.get(i);
					
					if(i > 0)
						sb.append(",");
					
					sb.append(RecordSetVOJsonConvert.toJsonStringBuffer(recordSetVO));
				}
				
				sb.append("]");
			}
			
			sb.append("}");
			
			return sb;
		}else{
			return null;
		}
	}
	
	public static String toJsonString(MulripleVO mvo){
		
		StringBuffer sb = toJsonStringBuffer(mvo);
		
		if(sb != null)
			return sb.toString();
		else
			return null;
		
	}
	
	public static MulripleVO toMulripleVO(String json)throws ModelException{

		if(json == null)
			return null;
		else
			return jsonToMulripleVO(json);
	}
	
	public static MulripleVO jsonToMulripleVO(String json)throws ModelException{

		// Blank or null text returns null.
		if(json==null || json.trim().equals(""))
			return null;

		JSONObject jm = JSONObject.fromObject(json);
		
		// The tag is compared with the simple class name. A different tag throws a
		// ClassCastException naming the found type, and a missing tag makes getString throw a
		// json-lib JSONException.
		if(!MulripleVO.class.getSimpleName().equals(jm.get("type"))){
			
			throw new ClassCastException(new StringBuilder().append(jm.getString("type")).append(" to ").append(MulripleVO.class.getName()).toString());
		}
				
		// Keys that toJsonStringBuffer leaves out are read as no recordVO and no record sets.
		JSONObject jp = jm.optJSONObject("recordVO");
		
		JSONArray jc = jm.has("recordSets") ? jm.getJSONArray("recordSets") : new JSONArray();
		
		RecordVO pvo = RecordVOJsonConvert.jsonToRecordVO(jp);
		
		MulripleVO mvo = new MulripleVO(pvo);
		
		for(int i = 0 ; i < jc.size() ; i ++){
			
			IRecordSetVO recordSetVO = RecordSetVOJsonConvert.jsonToRecordSetVO(jc.getJSONObject(i));
			
			// Each record set is added under the name it carries.
			mvo.addRecordSet(recordSetVO.getName(), recordSetVO);
		}

		return mvo;
	}
	
	/**
	 * mvo must be non-null. Its current recordVO is the target for the parsed record data and is
	 * then set back on mvo. Parsed record sets are added through addRecordSet, and this method
	 * removes none of the sets mvo already holds. Blank text returns null, not mvo.
	 */
	public static MulripleVO jsonToMulripleVO(String json,MulripleVO mvo)throws ModelException{

		if(json==null || json.trim().equals(""))
			return null;

		JSONObject jm = JSONObject.fromObject(json);
		
		if(!MulripleVO.class.getSimpleName().equals(jm.get("type"))){
			
			throw new ClassCastException(new StringBuilder().append(jm.getString("type")).append(" to ").append(MulripleVO.class.getName()).toString());
		}
				
		// Keys that toJsonStringBuffer leaves out are read as no recordVO and no record sets.
		JSONObject jp = jm.optJSONObject("recordVO");
		
		JSONArray jc = jm.has("recordSets") ? jm.getJSONArray("recordSets") : new JSONArray();
		
		RecordVO pvo = RecordVOJsonConvert.jsonToRecordVO(jp,mvo.getRecordVO());
		
		mvo.setRecordVO(pvo);
		
		for(int i = 0 ; i < jc.size() ; i ++){
			
			IRecordSetVO recordSetVO = RecordSetVOJsonConvert.jsonToRecordSetVO(jc.getJSONObject(i));
			
			mvo.addRecordSet(recordSetVO.getName(), recordSetVO);
		}

		return mvo;
	}
}
