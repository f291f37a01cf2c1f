/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model.type;

import static java.lang.annotation.ElementType.*;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

/** The shape of a MulripleVO: its record and its named record sets. */
@Retention(RUNTIME)
@Target({ METHOD, PARAMETER, FIELD })
public @interface MulripleVOType {
	RecordVOType record() default @RecordVOType;

	MRecordSetVOType[] recordSets() default {};
}
