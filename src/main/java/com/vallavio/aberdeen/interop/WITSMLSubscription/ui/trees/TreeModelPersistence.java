package com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees;

import java.util.HashMap;

/**
 * A tree model whose content can be kept between runs. The state is a map of plain values that
 * java.beans.XMLEncoder can write.
 */
public interface TreeModelPersistence {

	/**
	 * Rebuilds the model's content from a state written by writeState.
	 */
	void readState(HashMap<String, Object> state);

	/**
	 * Puts the model's content into the state.
	 */
	void writeState(HashMap<String, Object> state);
}
