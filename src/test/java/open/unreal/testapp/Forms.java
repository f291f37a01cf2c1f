/*
 * Groups four actions whose form property holds a Bean, RecordVO, RecordSetVO or MulripleVO, so
 * dispatcher tests can fill each kind from request parameters. In the three VO actions, typed and
 * echo both return the same form and differ only by annotation. A test can therefore compare a
 * form read with declared names and types against one read without them.
 */
package open.unreal.testapp;

import open.model.Field.DataType;
import open.model.MulripleVO;
import open.model.RecordSetVO;
import open.model.RecordVO;
import open.model.type.MRecordSetVOType;
import open.model.type.MulripleVOType;
import open.model.type.RecordSetVOType;
import open.model.type.RecordVOType;

/** Actions whose form property the dispatchers fill. */
public class Forms {

	public static class BeanForm {
		private Bean form;

		public Bean getForm() {
			return form;
		}

		public void setForm(Bean form) {
			this.form = form;
		}

		/**
		 * Returns a page path, so the dispatcher forwards instead of writing data.
		 */
		public String save() {
			return "/page";
		}

		public Bean echo() {
			return form;
		}
	}

	public static class Record {
		private RecordVO form;

		public RecordVO getForm() {
			return form;
		}

		public void setForm(RecordVO form) {
			this.form = form;
		}

		/**
		 * Declares id as LONG and name as STRING.
		 */
		@RecordVOType(names = { "id", "name" }, types = { DataType.LONG, DataType.STRING })
		public RecordVO typed() {
			return form;
		}

		public RecordVO echo() {
			return form;
		}
	}

	public static class RecordSet {
		private RecordSetVO form;

		public RecordSetVO getForm() {
			return form;
		}

		public void setForm(RecordSetVO form) {
			this.form = form;
		}

		/**
		 * Declares a single id column of type LONG.
		 */
		@RecordSetVOType(names = { "id" }, types = { DataType.LONG })
		public RecordSetVO typed() {
			return form;
		}

		public RecordSetVO echo() {
			return form;
		}
	}

	public static class Mulriple {
		private MulripleVO form;

		public MulripleVO getForm() {
			return form;
		}

		public void setForm(MulripleVO form) {
			this.form = form;
		}

		/**
		 * Declares a record with id as LONG, plus one record set named lines with a qty column of
		 * type INTEGER.
		 */
		@MulripleVOType(record = @RecordVOType(names = { "id" }, types = { DataType.LONG }), recordSets = @MRecordSetVOType(name = "lines", names = { "qty" }, types = { DataType.INTEGER }))
		public MulripleVO typed() {
			return form;
		}

		public MulripleVO echo() {
			return form;
		}
	}
}
