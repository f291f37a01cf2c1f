/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model.type;

import static java.lang.annotation.ElementType.*;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import open.model.Field;

/** The shape of a record set: its name, field names and, at the same positions, their types. */
@Retention(RUNTIME)
@Target({ METHOD, PARAMETER, FIELD })
public @interface RecordSetVOType {
	String name() default "";

	String[] names() default {};

	Field.DataType[] types() default {};
}
