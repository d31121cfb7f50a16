package com.vallavio.aberdeen.interop.units.css;

import java.util.Vector;

/**
 * Description of a unit conversion sequence between two different units
 *
 */
public class CSSUnitRecipe
{
	private String source;
	private String target;
	/**
	 * Steps run in the order added. The list is null until the first addStep.
	 */
	private Vector ops;

	/**
	 * Constructor
	 */
	public CSSUnitRecipe()
	{
	}

	public CSSUnitRecipe(String src, String tgt)
	{
		source = src;
		target = tgt;
	}

	/**
	 * Returns the source unit name
	 *
	 * @return the source unit name
	 */
	public final String getSource()
	{
		return (source);
	}

	/**
	 * Changes the source unit name
	 *
	 * @param s the name of the source unit name to save
	 */
	public final void setSource(String s)
	{
		source = s;
	}

	/**
	 * Returns the target unit name
	 *
	 * @return the target unit name
	 */
	public final String getTarget()
	{
		return (target);
	}

	/**
	 * Changes the target unit name
	 *
	 * @param s the name of the target unit name to save
	 */
	public final void setTarget(String s)
	{
		target = s;
	}

	/**
	 * Converts the value from the source to the target
	 *
	 * @param src the source value
	 * @return the target value
	 */
	public final double convert(double src)
	{
		// Each step's output feeds the next step. With no steps, the input comes back unchanged.
		if (ops != null)
		{
			int i, n;

			n = ops.size();
			for (i = 0; i < n; i++)
			{
				UnitRecipeOp op = (UnitRecipeOp) ops.get(i);

				// A step added with a null function is skipped, so it passes the value through.
				if (op.function != null)
				{
					src = op.function.convert(src);
				}
			}
		}
		return (src);
	}

	/**
	 * Adds a single step in the conversion sequence to this unit recipe
	 *
	 * @param name name of the conversion step
	 * @param mf the subtep in the mathematical conversion sequence
	 */
	public final void addStep(String name, CSSMathFunction mf)
	{
		if (ops == null)
			ops = new Vector(2);
		// Duplicate names or functions are allowed. Each call appends one more step.
		ops.add(new UnitRecipeOp(name, mf));
	}

	/**
	 * Returns the recipe for this conversion
	 *
	 * @return the names of all steps
	 */
	public final String[] getRecipe()
	{
		// Returns an empty array, never null, when there are no steps.
		int n = ops == null ? 0 : ops.size();
		String[] s = new String[n];

		for (int i = 0; i < n; i++)
			s[i] = ((UnitRecipeOp) ops.get(i)).name;
		return (s);
	}

	//
	//--------------------
	//
	//private member classes
	//

	/**
	 * A single named step of the conversion sequence.
	 */
	private class UnitRecipeOp
	{
		public String		   name;
		public CSSMathFunction function;

		protected UnitRecipeOp(String nm, CSSMathFunction f)
		{
			name = nm;
			function = f;
		}
	}
}
