/*
 * Chooses reporters by bit mask: bit value 4 selects the single stored reporter, and a mask
 * without that bit gives an empty list.
 */
package app.ads;

import java.util.ArrayList;
import java.util.List;

public final class ReporterSelector {
	BaseReporter reporter;

	final List<BaseReporter> selectReporters(int type) {
		List<BaseReporter> reporters = new ArrayList<>();
		if ((type & 4) != 0) {
			reporters.add(reporter);
		}
		return reporters;
	}
}
