/*
 * Holds one clause of a change-request filter and renders it as text or XML. A clause has a
 * left-hand field, a comparison operator, a right-hand value, counts of opening and closing
 * parentheses, and an AND/OR connective written after it. Text output from toString and
 * toPrettyString goes through render, which tracks nesting depth so multi-line output can indent.
 * toXMLString writes the same parts as elements, using CRFilter_d.addFormat for layout.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

import scm.xml.XmlEscape;

/**
 * A single filter expression.
 */
public class CRFilterExpression_d implements Serializable
{
	// Persistent fields
	public Integer cStartBrace;
	public String cLHS;
	/**
	 * cOp holds one of OP_EQ..OP_NOT_MATCH, and cCompOp holds OP_AND or OP_OR; any other value
	 * renders no operator text.
	 */
	public Integer cOp;
	public String cRHS;
	public Integer cEndBrace;
	public Integer cCompOp;
	
	// LHS values
	public static String FILTER_CR = "CR";
	public static String FILTER_CREATED_BY = "CREATED BY";
	public static String FILTER_CREATE_DATE = "CREATE DATE";
	public static String FILTER_ASSIGNEE = "ASSIGNEE";
	public static String FILTER_IDENT_PHASE = "IDENT PHASE";
	public static String FILTER_CURR_PHASE = "CURR PHASE";
	public static String FILTER_PREV_PHASE = "PREV PHASE";
	public static String FILTER_GENERIC = "GENERIC";
	public static String FILTER_NUM_FILES = "NUM FILES";
	public static String FILTER_RELEASE = "RELEASE";
	/**
	 * A prefix rather than a whole value, so it is not in Filter_LHS_values;
	 * CRFilter_d.needsExtendedQuery tests clause names with startsWith against it.
	 */
	public static String FILTER_ATTRIBUTE = "ATTRIBUTE: ";
	
	public static String FILTER_CURRENT = "CURRENT";
	public static String FILTER_NONE = "<NONE>";

	public static String[] Filter_LHS_values = { FILTER_CR, FILTER_CREATED_BY, FILTER_CREATE_DATE, FILTER_ASSIGNEE, FILTER_IDENT_PHASE, FILTER_CURR_PHASE, FILTER_PREV_PHASE, FILTER_GENERIC, FILTER_NUM_FILES, FILTER_RELEASE };
	public static String[] Filter_RHS_values = { FILTER_CURRENT };

	// Comparison operators
	public static Integer OP_AND = new Integer(1);
	public static Integer OP_OR = new Integer(2);
	public static String[] Filter_CompOp_values = { "AND", "OR" };

	// Filter operators 
	public static Integer OP_EQ = new Integer(1);
	public static Integer OP_NE = new Integer(2);
	public static Integer OP_GT = new Integer(3);
	public static Integer OP_GE = new Integer(4);
	public static Integer OP_LT = new Integer(5);
	public static Integer OP_LE = new Integer(6);
	public static Integer OP_MATCH = new Integer(7);
	public static Integer OP_NOT_MATCH = new Integer(8);
	/**
	 * Index i holds the name of operator value i+1 (for example "ge" at index 3 is OP_GE = 4), and
	 * opStringToInt depends on that order.
	 */
	public static String[] Filter_OP_values = { "eq", "ne", "gt", "ge", "lt", "le", "match", "not match" }; // ord imp. and 1-1 onto wrt. ints

	// Formatting
	private static int indentWidth = 4;
	/**
	 * Ten spaces; every substring taken from it (indentWidth, or indentWidth - 1) must stay within
	 * that length.
	 */
	private static String indentSpaces = "          ";
	
	public CRFilterExpression_d()
	{
		cStartBrace = null;
		cLHS = null;
		cOp = null;
		cRHS = null;
		cEndBrace = null;
		cCompOp = null;
	}
	
	/**
	 * Copy constructor - performs a deep copy.
	 */
	public CRFilterExpression_d(CRFilterExpression_d filt)
	{
		cStartBrace = copyInteger(filt.cStartBrace);
		cLHS = new String(filt.cLHS);
		cOp = copyInteger(filt.cOp);
		cRHS = new String(filt.cRHS);
		cEndBrace = copyInteger(filt.cEndBrace);
		cCompOp = copyInteger(filt.cCompOp);
	}

	private Integer copyInteger(Integer value)
	{
		if (value == null)
			return null;
		return new Integer(value.intValue());
	}
	
	/**
	 * Renders a filter expression as a pseudo-filter-expression.
	 */
	public String toString()
	{
		// Element 0 of render's result is the text; the depth in element 1 is dropped.
		return (String)render(false, 0).elementAt(0);		
	}
	
	/**
	 * Renders a filter expression as a multi-line string.
	 */
	public Vector toPrettyString(int indent)
	{
		return render(true, indent);		
	}
	
	/**
	 * Returns a two-element Vector: the rendered string and the nesting depth after closing
	 * braces, starting from indent. For example, with one start brace, CR eq "12", one end brace
	 * and AND, compact mode gives "( CR eq "12" ) AND " and depth indent.
	 */
	private Vector render(boolean pretty, int indent)
	{
		int currIndentDepth = indent;
		
		StringBuffer s = new StringBuffer();
		
		if (cStartBrace != null)
		{
			for (int i=0; i<cStartBrace.intValue(); i++)
			{
				if (pretty)
				{
					s.append("(");
					// "(" plus three spaces fills one indentWidth of four, so the text after it
					// lines up with the next indent level.
					appendSpaces(s, indentWidth - 1);
				}
				else
					s.append("( ");
				currIndentDepth++;
			}
		}
		
		if (cLHS != null)
		{
			if (cLHS.length() > 0)
				s.append(cLHS);
		}

		if (cOp != null)
		{
			// Integer.equals compares values, so newly built Integers with the same value still
			// match these constants.
			if (cOp.equals(OP_EQ))
				s.append(" eq ");
			else if (cOp.equals(OP_NE))
				s.append(" ne ");
			else if (cOp.equals(OP_GT))
				s.append(" gt ");
			else if (cOp.equals(OP_GE))
				s.append(" ge ");
			else if (cOp.equals(OP_LT))
				s.append(" lt ");
			else if (cOp.equals(OP_LE))
				s.append(" le ");
			else if (cOp.equals(OP_MATCH))
				s.append(" match ");
			else if (cOp.equals(OP_NOT_MATCH))
				s.append(" not match ");
		}

		if (cRHS != null)
		{
			if (cRHS.length() > 0)
			{
				// CURRENT is written bare as a keyword; every other non-empty value is
				// double-quoted.
				if (cRHS.equals(FILTER_CURRENT))
					s.append(FILTER_CURRENT);
				else
					s.append("\"" + cRHS + "\"");
			}
		}
			
		if (pretty)
			s.append("\n");

		if (cEndBrace != null)
		{
			for (int i=0; i<cEndBrace.intValue(); i++)
			{
				// Depth drops before indenting, so each ")" sits at the depth of its matching "(".
				currIndentDepth--;
				if (pretty)
				{
					appendIndent(s, currIndentDepth);
					s.append(")\n");
				}
				else
					s.append(" )");
			}
		}

		if (pretty)
		{
			appendIndent(s, currIndentDepth);
		}
		
		if (cCompOp != null)
		{
			if (!pretty)
				s.append(" ");
			if (cCompOp.equals(OP_AND))
				s.append("AND");
			else if (cCompOp.equals(OP_OR))
				s.append("OR");
			
			if (pretty)
			{
				s.append("\n");
				appendIndent(s, currIndentDepth);
			}
			else
				s.append(" ");
		}
		
		Vector result = new Vector();
		result.add(s.toString());
		result.add(new Integer(currIndentDepth));
		return result;
	}

	private void appendSpaces(StringBuffer s, int numSpaces)
	{
		s.append(indentSpaces.substring(0, numSpaces));
	}
	
	private void appendIndent(StringBuffer s, int currIndentDepth)
	{
		for (int k=0; k<currIndentDepth; k++)
			s.append(indentSpaces.substring(0, indentWidth));
	}
	
	/**
	 * Each opening brace becomes an unclosed <BRACE> tag that is closed by a </BRACE> written for
	 * a closing-brace count, which may be on a later clause. Empty LHS or RHS values are skipped,
	 * and both are XML-escaped.
	 */
	public String toXMLString(boolean doPrettyFormat, int indentLevel)
	{
		StringBuffer s = new StringBuffer();
		
		if (cStartBrace != null)
		{
			for (int i=0; i<cStartBrace.intValue(); i++)
			{
				if (doPrettyFormat)
					CRFilter_d.addFormat(s, indentLevel);
				s.append("<BRACE>");
			}
		}
		
		if (cLHS != null)
		{
			if (cLHS.length() > 0)
			{
				if (doPrettyFormat)
					CRFilter_d.addFormat(s, indentLevel);
				s.append("<LHS>" + XmlEscape.escape(cLHS) + "</LHS>");
			}
		}
		
		if (cOp != null)
		{
			if (doPrettyFormat)
				CRFilter_d.addFormat(s, indentLevel);

			s.append("<OP>");
			if (cOp.equals(OP_EQ))
				s.append("eq");
			else if (cOp.equals(OP_NE))
				s.append("ne");
			else if (cOp.equals(OP_GT))
				s.append("gt");
			else if (cOp.equals(OP_GE))
				s.append("ge");
			else if (cOp.equals(OP_LT))
				s.append("lt");
			else if (cOp.equals(OP_LE))
				s.append("le");
			else if (cOp.equals(OP_MATCH))
				s.append("match");
			else if (cOp.equals(OP_NOT_MATCH))
				s.append("not match");
			// An unknown operator value still produces an empty <OP></OP> element.
			s.append("</OP>");
		}
		
		if (cRHS != null)
		{
			if (cRHS.length() > 0)
			{
				if (doPrettyFormat)
					CRFilter_d.addFormat(s, indentLevel);
				s.append("<RHS>" + XmlEscape.escape(cRHS) + "</RHS>");
			}
		}

		if (cEndBrace != null)
		{
			for (int i=0; i<cEndBrace.intValue(); i++)
			{
				if (doPrettyFormat)
					CRFilter_d.addFormat(s, indentLevel);

				s.append("</BRACE>");
			}
		}

		if (cCompOp != null)
		{
			if (doPrettyFormat)
				CRFilter_d.addFormat(s, indentLevel);

			s.append("<Comp_op>");
			if (cCompOp.equals(OP_AND))
				s.append("AND");
			else if (cCompOp.equals(OP_OR))
				s.append("OR");
			s.append("</Comp_op>");
		}
		
		return s.toString();
	}

	/**
	 * Linear search over Filter_OP_values that returns index + 1, for example "match" gives 7; an
	 * unlisted name returns null.
	 */
	public static Integer opStringToInt(String s)
	{
		for (int i=0; i<Filter_OP_values.length; i++)
			if (s.equals(Filter_OP_values[i]))
				return new Integer(i+1);
		return null;
	}

}
