package Utilss;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The three strengths, in percent, of each effect position whose filter can be adjusted. The
 * positions follow GPUImageFilterTools: sepia, contrast, brightness, grayscale.
 */
public class FiltersData {

	// null marks an effect that has no strengths
	private final Integer[][] filtersAdjust = { { 25, 50, 100 }, { 60, 75, 90 },
			{ 55, 65, 75 }, null };

	public ArrayList<Integer> getFiltersAdjust(int position) {
		return new ArrayList<Integer>(Arrays.asList(filtersAdjust[position]));
	}

	public boolean isContain(int position) {
		return filtersAdjust[position] == null;
	}
}
