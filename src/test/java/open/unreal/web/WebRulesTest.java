/*
 * Calls the URL splitting and JSON conversion directly, with no server. RequestSupport splits a
 * dotted path into a class path and a method. JsonConvert writes values, collections and arrays as
 * JSON and turns text back into typed values, and the VO convert classes write RecordVO, record
 * sets and MulripleVO as JSON and read them back. The first test checks the refusal before it
 * switches protect off through ConfigManager's static setter.
 */
package open.unreal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.annotation.Annotation;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import open.model.Field;
import open.model.Field.DataType;
import open.model.IRecordSetVO;
import open.model.MulripleVO;
import open.model.PersistenceRecordSetVO;
import open.model.RecordVO;
import open.model.RowVO;
import open.tools.classmethod.GenericType;
import open.unreal.web.config.ConfigManager;
import open.unreal.web.convert.JsonConvert;
import open.unreal.web.convert.MulripleVOJsonConvert;
import open.unreal.web.convert.RecordSetVOJsonConvert;
import open.unreal.web.convert.RecordVOJsonConvert;

import org.junit.Test;

/** The rules the dispatch jobs rest on: the URL split and JSON both ways. */
public class WebRulesTest {

	@Test
	public void urlSplitsIntoClassPathAndMethodOnceProtectIsOff() throws Exception {
		try {
			new RequestSupport(null, null, null, "java.util.ArrayList.toString");
			fail("a class path was let through with no unreal.xml and protect on");
		} catch (WebException e) {
			assertEquals("'java.util.ArrayList' class path does not have permission", e.getMessage());
		}
		ConfigManager.setProtect(false);
		// The text after the last dot is the method and the rest is the class path: a.b.C.run
		// gives a.b.C and run.
		RequestSupport req = new RequestSupport(null, null, null, "a.b.C.run");
		assertEquals("a.b.C", req.getClassPath());
		assertEquals("run", req.getMethod());
		// A leading dot is dropped, and with no method part the method is process: ".C" and "C"
		// both give process.
		req = new RequestSupport(null, null, null, ".C");
		assertEquals("C", req.getClassPath());
		assertEquals("process", req.getMethod());
		assertEquals("process", new RequestSupport(null, null, null, "C").getMethod());
	}

	@Test
	public void scalarsAndCollectionsToJson() {
		assertNull(JsonConvert.toJson(null));
		assertEquals("{UNREAL_VALUE:\"a\\\"b\"}", JsonConvert.toJson("a\"b"));
		assertEquals("{UNREAL_VALUE:true}", JsonConvert.toJson(true));
		assertEquals("[1,2]", JsonConvert.toJson(new int[] { 1, 2 }));
		assertEquals("[\"2024-05-06 10:11:12.345\"]", JsonConvert.toJson(Arrays.asList(Timestamp.valueOf("2024-05-06 10:11:12.345"))));
	}

	/**
	 * A bean with one property for each java.sql time type, so the JSON text is morphed by the
	 * setter types.
	 */
	public static class Times {
		private java.sql.Date day;
		private Time time;
		private Timestamp stamp;

		public java.sql.Date getDay() {
			return day;
		}

		public void setDay(java.sql.Date day) {
			this.day = day;
		}

		public Time getTime() {
			return time;
		}

		public void setTime(Time time) {
			this.time = time;
		}

		public Timestamp getStamp() {
			return stamp;
		}

		public void setStamp(Timestamp stamp) {
			this.stamp = stamp;
		}
	}

	@Test
	public void jsonTextMorphsToSqlDates() {
		Times times = (Times) JsonConvert.toJsonObject(JSONObject.fromObject("{day:\"2024-05-06\",time:\"10:11:12\",stamp:\"2024-05-06 10:11:12\"}"), Times.class);
		assertEquals(java.sql.Date.valueOf("2024-05-06"), times.getDay());
		assertEquals(Time.valueOf("10:11:12"), times.getTime());
		assertEquals(Timestamp.valueOf("2024-05-06 10:11:12"), times.getStamp());
	}

	/**
	 * Only its GenericType annotation is used: List of Integer types the inner lists when
	 * arrJsonToList gets it.
	 */
	@GenericType(type = { List.class, Integer.class })
	public void nested() {
	}

	@Test
	public void jsonTextToValues() throws Exception {
		// "1,234" is read as 1234, a date-only Timestamp text gets midnight, and an unsupported
		// type like Thread gives null.
		assertEquals(1234, JsonConvert.jsonToObject(Integer.class, "1,234", null));
		assertEquals(Timestamp.valueOf("2024-05-06 00:00:00"), JsonConvert.jsonToObject(Timestamp.class, "2024-05-06", null));
		assertNull(JsonConvert.jsonToObject(Thread.class, "x", null));
		Annotation[] annotations = WebRulesTest.class.getMethod("nested").getAnnotations();
		assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3)), JsonConvert.arrJsonToList(List.class, "[[1,2],[3]]", annotations, 0));
		// With no annotation, elements stay text, so [1] gives the list of "1".
		assertEquals(Arrays.asList("1"), JsonConvert.arrJsonToList(List.class, "[1]", null, 0));
		// The array class alone sets the element type at each level, giving Integer[] rows of
		// lengths one and two.
		Object[] arr = JsonConvert.arrJsonToArr(Integer[][].class, "[[1],[2,3]]", null, 0);
		assertEquals("[[1], [2, 3]]", Arrays.deepToString(arr));
	}

	@Test
	public void vosGoToJsonAndBack() throws Exception {
		RecordVO record = new RecordVO();
		record.add("id", 4L, DataType.LONG);
		record.add("name", null, DataType.STRING);
		RecordVO recordBack = RecordVOJsonConvert.toRecordVO(RecordVOJsonConvert.toJsonString(record));
		assertEquals(4L, recordBack.getValue(0));
		assertNull(recordBack.getValue(1));
		assertEquals(DataType.STRING, recordBack.getField(1).getType());

		PersistenceRecordSetVO set = new PersistenceRecordSetVO();
		set.addField(new Field("qty", DataType.INTEGER));
		RowVO row = new RowVO(set);
		row.setValue("qty", 3);
		set.add(row);
		MulripleVO mulriple = new MulripleVO(record);
		mulriple.addRecordSet("lines", set);
		MulripleVO back = MulripleVOJsonConvert.toMulripleVO(MulripleVOJsonConvert.toJsonString(mulriple));
		IRecordSetVO setBack = back.getRecordSets().get(0);
		assertTrue(setBack instanceof PersistenceRecordSetVO);
		assertEquals("lines", setBack.getName());
		assertEquals(3, setBack.getRowVO(0).getValue(0));
		assertEquals(4L, back.getRecordVO().getValue(0));

		// A VO inside a list is written as its own JSON.
		assertEquals(JSONObject.fromObject(RecordVOJsonConvert.toJsonString(record)), JSONArray.fromObject(JsonConvert.toJson(Arrays.asList(record))).get(0));
	}

	/**
	 * A RecordVO type tag given to the record set reader ends in ClassCastException, so the tag,
	 * not the caller, decides what is built.
	 */
	@Test(expected = ClassCastException.class)
	public void aWrongTypeTagIsRefused() throws Exception {
		RecordSetVOJsonConvert.jsonToRecordSetVO("{type:\"RecordVO\",name:\"x\",field:[],value:[]}");
	}
}
