/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model.type;

import static java.lang.annotation.ElementType.*;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import open.model.Field;

/** The shape of a RecordVO: field names and, at the same positions, their types. */
@Retention(RUNTIME)
@Target({ METHOD, PARAMETER, FIELD })
public @interface RecordVOType {
	String[] names() default {};

	Field.DataType[] types() default {};
}
