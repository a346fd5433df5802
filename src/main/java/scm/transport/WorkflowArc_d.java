/*
 * Models one arc of a workflow diagram: a link from a source phase to a destination phase, with
 * label display settings, e-mail notification lists, a promotion recipient, a conditional
 * expression and a callout. The drawn route is a linked chain of WorkflowSegment_d objects
 * starting at firstSegment, where each later segment begins at an anchor point. restoreSegment
 * appends anchors at the end of the chain, removeAnchor merges two segments back into one, and
 * writeAsXML stores every anchor as a segment element. parseConditional turns the conditional text
 * into a flat token list, which conditionalMatches evaluates against a request's attribute map;
 * both depend on the CONDITIONAL_SEP_* separator strings.
 */
package scm.transport;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

/**
 * Serializable, so the phases, segment chain and e-mail vectors held in its non-transient fields
 * are serialized along with it.
 */
public class WorkflowArc_d implements Serializable
{
    private String          name = null;
    /**
     * Set only by the constructors, from the clock; writeAsXML writes it as the id attribute.
     */
    private String          id = null;
    private WorkflowPhase_d sourcePhase = null;
    private WorkflowPhase_d destPhase = null;
    /**
     * Label coordinates never go below zero because setLabelX and setLabelY clamp negatives, and
     * (0, 0) means applyLabelDelta leaves the label where it is.
     */
    private int             labelX = 0;
    private int             labelY = 0;
    private String          conditional = null;
    private String          callout = null;
    /**
     * Promotion recipient kind; writeAsXML and getArcRecpType both fall back to DEFAULT_USER when
     * it is missing.
     */
    private String          recpType = null;
    private String          recpId = null;
    private boolean         useEMailDefault = true;
    private boolean         eMailAssignee = true;
    /**
     * The three label setters keep at most one of these two flags true.
     */
    private boolean         arcLabelNamesOn = false;
    private boolean         arcLabelConditionalsOn = false;
    /**
     * Both lists start null and hold Strings, since writeAsXML casts each element to String.
     */
    private Vector          eMailRoles = null;
    private Vector          eMailUsers = null;
    private boolean         bidirectional = false;
    private boolean         primaryPath = false;

    /**
     * Head of the route's segment chain; both constructors and removeAnchors create it between the
     * two phases, and removeAnchor only swaps in another segment, so it is non-null after
     * construction.
     */
    private WorkflowSegment_d  firstSegment = null;

    /**
     * Values returned by getArcLabel and written as the label_type attribute.
     */
    public static String NAME = "NAME";
    public static String CONDITIONALS = "CONDITIONALS";
    public static String NONE = "NONE";

    /**
     * Promotion recipient kinds; DEFAULT_USER is the fallback for a missing type.
     */
    public static String DEFAULT_USER = "default";
    public static String PREVIOUS_USER = "previous";
    public static String SPECIFIC_USER = "specific";
    public static String ATTRIBUTE_USER = "attribute";
    public static String ROLE_USER = "role";

    public static String XML_ARC = "arc";
    public static String XML_PRIMARY = "primary_path";
    public static String XML_SEGMENT = "segment";
    public static String XML_NAME = "name";
    public static String XML_ID = "id";
    public static String XML_SOURCE = "source";
    public static String XML_DESTINATION = "destination";
    public static String XML_BIDIRECTIONAL = "bi-directional";
    public static String XML_CONDITIONAL = "if-attrib";
    public static String XML_CALLOUT = "callout";
    public static String XML_EMAILS = "emails";
    public static String XML_USE_EMAIL_DEFAULT = "use_default";
    public static String XML_EMAIL_ASSIGNEE = "email_assignee";
    public static String XML_EMAIL_ROLE = "email_role";
    public static String XML_EMAIL_USER = "email_user";
    public static String XML_LABEL_X = "label_x";
    public static String XML_LABEL_Y = "label_y";
    public static String XML_ARC_LABEL = "label_type";
    public static String XML_PROMO_RECP = "promotion_recipient";
    public static String XML_RECP_TYPE = "recp_type";
    public static String XML_RECP_ID = "recp_id";
    public static String XML_SEGSRCX = "srcX";
    public static String XML_SEGSRCY = "srcY";

    /**
     * Operator and join tokens are padded with one space on each side, so parseConditional only
     * finds them when written that way, e.g. "a == b" but not "a==b"; && and || are both four
     * characters long.
     */
    public static String CONDITIONAL_SEP_EQ = " == ";
    public static String CONDITIONAL_SEP_NE = " <> ";
    public static String CONDITIONAL_SEP_LT = " < ";
    public static String CONDITIONAL_SEP_GT = " > ";
    public static String CONDITIONAL_SEP_AND = " && ";
    public static String CONDITIONAL_SEP_OR = " || ";

    //  ***********************************************************************************
    //  CONSTRUCTOR
    //  ***********************************************************************************

    public WorkflowArc_d(String name, WorkflowPhase_d sourcePhase, WorkflowPhase_d destPhase, boolean bidirectional)
    {
        // The id is the current time in milliseconds as a decimal string, and the new arc starts
        // with one straight segment between the two phases and no anchors.
        this.name = name;
        this.id = ( new Date( ) ).getTime( ) + "";
        setSourcePhase(sourcePhase);
        setDestPhase(destPhase);
        setBidirectional(bidirectional);

        firstSegment = new WorkflowSegment_d(sourcePhase, destPhase);
    }

    public WorkflowArc_d( WorkflowArc_d cloneMe, WorkflowPhase_d src, WorkflowPhase_d dst )
	{
		// Copies every setting from cloneMe but attaches the copy to src and dst and gives it a
		// fresh clock-based id.
		name = cloneMe.getName( );
		id = ( new Date( ) ).getTime( ) + "";
		sourcePhase = src;
		destPhase = dst;
		bidirectional = cloneMe.getBidirectional( );
		primaryPath = cloneMe.onPrimaryPath( );
		labelX = cloneMe.getLabelX( );
		labelY = cloneMe.getLabelY( );
		conditional = cloneMe.getConditional( );
		callout = cloneMe.getCallout( );

		useEMailDefault = cloneMe.getUseEMailDefault( );
		eMailAssignee = cloneMe.getEMailAssignee( );

		arcLabelNamesOn = cloneMe.getArcLabelNamesOn( );
		arcLabelConditionalsOn = cloneMe.getArcLabelConditionalsOn( );

		recpType = cloneMe.getArcRecpType( );
		recpId = cloneMe.getArcRecpId( );

		// Vector.clone makes a new list, so later adds on either arc do not affect the other; the
		// String elements are shared.
		Vector tVector = cloneMe.getEMailRoles( );
		if( tVector == null )
			eMailRoles = null;
		else
			eMailRoles = (Vector)tVector.clone( );

		tVector = cloneMe.getEMailUsers( );
		if( tVector == null )
			eMailUsers = null;
		else
			eMailUsers = (Vector)tVector.clone( );
		
		// Rebuild the route by starting straight and replaying cloneMe's anchors in order; every
		// segment after cloneMe's head begins at an anchor, so a chain of three segments replays
		// two points.
		firstSegment = new WorkflowSegment_d( sourcePhase, destPhase );

		WorkflowSegment_d tSegment = cloneMe.getFirstSegment( );
		while( tSegment != null )
		{
			if( tSegment.getDstSegment( ) != null )
				restoreSegment( tSegment.getDstSegment( ).getSrcPoint( ) );
			
			tSegment = tSegment.getDstSegment( );
		}
	}
    
    public void setLabelX(int newVal)
    {
        // Negative values clamp to zero, e.g. setLabelX(-4) stores 0.
        if (newVal < 0)
            labelX = 0;
        else
            labelX = newVal;
    }

    public void setLabelY(int newVal)
    {
        if (newVal < 0)
            labelY = 0;
        else
            labelY = newVal;
    }

    public void applyLabelDelta(int labelDeltaX, int labelDeltaY)
    {
        //  A label at position zero is not moved
        if ((labelX == 0) && (labelY == 0))
            return;

        // Each coordinate is shifted and then clamped, e.g. a label at (5, 10) with delta (-8, 3)
        // ends at (0, 13).
        setLabelX(labelX + labelDeltaX);
        setLabelY(labelY + labelDeltaY);
    }

    public int getLabelX() { return labelX; }
    public int getLabelY() { return labelY; }

    /**
     * Each of the three label setters assigns both flags, which keeps them exclusive.
     */
    public void setArcLabelNamesOn()
    {
        arcLabelNamesOn = true;
        arcLabelConditionalsOn = false;
    }

    public void setArcLabelConditionalsOn()
    {
        arcLabelNamesOn = false;
        arcLabelConditionalsOn = true;
    }

    public void setNoLabels()
    {
        arcLabelNamesOn = false;
        arcLabelConditionalsOn = false;
    }

    public boolean getArcLabelNamesOn()
    {
        return arcLabelNamesOn;
    }

    public boolean getArcLabelConditionalsOn()
    {
        return arcLabelConditionalsOn;
    }

    public String getArcLabel()
    {
        // The names flag is checked first, then the conditionals flag, and NONE is returned when
        // neither is set.
        if (getArcLabelNamesOn() == true)
        {
            return NAME;
        }
        else if (getArcLabelConditionalsOn() == true)
        {
            return CONDITIONALS;
        }
        else
        {
            return NONE;
        }
    }

    /**
     * Appends one arc element to parentElem holding the arc's attributes, an emails child, a
     * promotion_recipient child and one segment child per anchor; both phases must be non-null
     * because their names are read.
     */
    public void writeAsXML(DocumentImpl docImpl, Element parentElem)
    {
        //  Create base arc element
        Element arcElem = docImpl.createElement(XML_ARC);
        arcElem.setAttribute(XML_NAME, getName());
        arcElem.setAttribute(XML_ID, getId());
        arcElem.setAttribute(XML_SOURCE, sourcePhase.getName());
        arcElem.setAttribute(XML_DESTINATION, destPhase.getName());
        arcElem.setAttribute(XML_CONDITIONAL, getConditional());
        arcElem.setAttribute(XML_CALLOUT, getCallout());
        arcElem.setAttribute(XML_LABEL_X, getLabelX() + "");
        arcElem.setAttribute(XML_LABEL_Y, getLabelY() + "");
        arcElem.setAttribute(XML_ARC_LABEL, getArcLabel());
        if(primaryPath)
            arcElem.setAttribute(XML_PRIMARY, "true");
        else
            arcElem.setAttribute(XML_PRIMARY, "false");
        
        if (bidirectional == true)
            arcElem.setAttribute(XML_BIDIRECTIONAL, "true");
        else
            arcElem.setAttribute(XML_BIDIRECTIONAL, "false");

        //  Create emails elements
        Element emailsElem = docImpl.createElement(XML_EMAILS);

        if (useEMailDefault == true)
        {
            emailsElem.setAttribute(XML_USE_EMAIL_DEFAULT, "true");
        }
        else
        {
            emailsElem.setAttribute(XML_USE_EMAIL_DEFAULT, "false");
        }

        if (eMailAssignee == true)
        {
            emailsElem.setAttribute(XML_EMAIL_ASSIGNEE, "true");
        }
        else
        {
            emailsElem.setAttribute(XML_EMAIL_ASSIGNEE, "false");
        }

        //  Add email roles
        if ((eMailRoles != null) && (eMailRoles.size() > 0))
        {
            String roleName;
            Element roleElem;
            // Each role becomes its own email_role child with the name in a value attribute, in
            // vector order.
            Iterator i = eMailRoles.iterator();
            while (i.hasNext() == true)
            {
                roleName = (String)i.next();
                roleElem = docImpl.createElement(XML_EMAIL_ROLE);
                roleElem.setAttribute("value", roleName);
                emailsElem.appendChild(roleElem);
            }
        }

        //  Add email users
        if ((eMailUsers != null) && (eMailUsers.size() > 0))
        {
            String userName;
            Element userElem;
            Iterator i = eMailUsers.iterator();
            while (i.hasNext() == true)
            {
                userName = (String)i.next();
                userElem = docImpl.createElement(XML_EMAIL_USER);
                userElem.setAttribute("value", userName);
                emailsElem.appendChild(userElem);
            }
        }

        //  Add emails to arc
        arcElem.appendChild(emailsElem);

        Element promoRecpElem = docImpl.createElement(XML_PROMO_RECP);

        // A missing or empty recipient type is replaced on this arc itself by DEFAULT_USER with an
        // empty id, so the getters also see the defaulted values afterwards.
        if ((recpType == null) || (recpType.equals("")))
        {
            recpType = DEFAULT_USER;
            recpId = "";
        }

        promoRecpElem.setAttribute(XML_RECP_TYPE, recpType);
        promoRecpElem.setAttribute(XML_RECP_ID, recpId);

        arcElem.appendChild(promoRecpElem);

        //  Write segments
        Element segmentElem;
        // The head segment starts at the source phase and is skipped; each later segment's source
        // point is an anchor, written in chain order, so feeding them back through restoreSegment
        // rebuilds the same route.
        WorkflowSegment_d tSegment = firstSegment.getDstSegment( );
        while( tSegment != null )
        {
			segmentElem = docImpl.createElement( XML_SEGMENT );
			segmentElem.setAttribute( XML_SEGSRCX, tSegment.getSrcX( ) + "" );
			segmentElem.setAttribute( XML_SEGSRCY, tSegment.getSrcY( ) + "" );
			
			arcElem.appendChild( segmentElem );
			
			tSegment = tSegment.getDstSegment( );
		}

        //  Add arc element to parent
        parentElem.appendChild(arcElem);
    }

    public void setPrimaryPath( boolean temp )
    {
		primaryPath = temp;
	}
    
    public boolean onPrimaryPath( )
    {
		return primaryPath;
	}
    
    public String getId()
    {
        return id;
    }

    /**
     * Appends an anchor at p: the current last segment is cut off at p and a new segment from p to
     * the former destination phase is linked after it. Anchors must be restored in route order
     * because each call splits the last segment.
     */
    public void restoreSegment(Point2D p)
    {
        WorkflowSegment_d tSegment = firstSegment;
        while( tSegment.getDstSegment( ) != null )
        {
			tSegment = tSegment.getDstSegment( );
		}
        
        // This segment's source phase stays null; removeAnchor tells the head apart by its
        // non-null source phase.
        WorkflowSegment_d newSegment = new WorkflowSegment_d( null, tSegment.getDstPhase( ) );
        newSegment.setDstPhase( tSegment.getDstPhase( ) );
        // Coordinates are truncated to int, e.g. (12.7, 40.2) becomes (12, 40).
        newSegment.setSrcX( (int)p.getX( ) );
		newSegment.setSrcY( (int)p.getY( ) );
		newSegment.setSrcSegment( tSegment );
        
        tSegment.setDstX( (int)p.getX( ) );
        tSegment.setDstY( (int)p.getY( ) );
        // The former last segment now ends at an anchor rather than at a phase.
        tSegment.setDstPhase( null );
        tSegment.setDstSegment( newSegment );
    }

    public boolean containsPhase(WorkflowPhase_d phase)
    {
        // Compares by reference, so a different phase object with equal contents does not match.
        if ((sourcePhase == phase) || (destPhase == phase))
            return true;
        else
            return false;
    }

    public void setBidirectional(boolean tBoolean)
    {
        bidirectional = tBoolean;
    }

    public boolean getBidirectional()
    {
        return bidirectional;
    }

    public String getSourcePhaseName()
    {
        return sourcePhase.getName();
    }

    public String getDestPhaseName()
    {
        return destPhase.getName();
    }

    public WorkflowPhase_d getSourcePhase()
    {
        return sourcePhase;
    }

    public WorkflowPhase_d getDestPhase()
    {
        return destPhase;
    }
    public void setName(String newName)
    {
        name = newName;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Endpoint coordinates come from the phases, not from the segment chain, so anchors never
     * change them.
     */
    public int getSrcX()
    {
        return sourcePhase.getX();
    }

    public int getSrcY()
    {
        return sourcePhase.getY();
    }

    public int getDstX()
    {
        return destPhase.getX();
    }

    public int getDstY()
    {
        return destPhase.getY();
    }

    public Point2D.Double getSrcPoint()
    {
        // Builds a new point on each call from the source phase's current coordinates.
        return new Point2D.Double(getSrcX(), getSrcY());
    }

    public Point2D.Double getDestPoint()
    {
        return new Point2D.Double(getDstX(), getDstY());
    }

    public void setSourcePhase(WorkflowPhase_d src)
    {
        sourcePhase = src;
    }

    public void setDestPhase(WorkflowPhase_d dest)
    {
        destPhase = dest;
    }

    public void setConditional(String newVal)
    {
        conditional = newVal;
    }

    public void setCallout(String newVal)
    {
        callout = newVal;
    }

    public void setUseEMailDefault(boolean newVal)
    {
        useEMailDefault = newVal;
    }

    public void setEMailAssignee(boolean newVal)
    {
        eMailAssignee = newVal;
    }

    /**
     * Stores the given vector itself, so the caller's later changes to it also appear here and in
     * writeAsXML.
     */
    public void setEMailRoles(Vector newVal)
    {
        eMailRoles = newVal;
    }

    /**
     * Creates the list on first use; duplicate names are not filtered.
     */
    public void addEMailRole(String newEMailRole)
    {
        if (eMailRoles == null)
        {
            eMailRoles = new Vector();
        }

        eMailRoles.add(newEMailRole);
    }

    public void setEMailUsers(Vector newVal)
    {
        eMailUsers = newVal;
    }

    public void setArcPromoRecp(String newType, String newId)
    {
        recpType = newType;
        recpId = newId;
    }

    public void addEMailUser(String newEMailUser)
    {
        if (eMailUsers == null)
        {
            eMailUsers = new Vector();
        }

        eMailUsers.add(newEMailUser);
    }

    public String getConditional()
    {
        return conditional;
    }

    public String getCallout()
    {
        return callout;
    }

    public boolean getUseEMailDefault()
    {
        return useEMailDefault;
    }

    public boolean getEMailAssignee()
    {
        return eMailAssignee;
    }

    public Vector getEMailRoles()
    {
        return eMailRoles;
    }

    public Vector getEMailUsers()
    {
        return eMailUsers;
    }

    /**
     * A null type is replaced and stored as DEFAULT_USER, but an empty string is returned as is,
     * unlike in writeAsXML, and recpId is left unchanged.
     */
    public String getArcRecpType()
    {
        if (recpType == null)
        {
            recpType = DEFAULT_USER;
        }

        return recpType;
    }

    public String getArcRecpId()
    {
        return recpId;
    }

    //  ***********************************************************************************
    //
    //                ANCHOR SUPPORT
    //
    //  ***********************************************************************************

    public WorkflowSegment_d getFirstSegment()
    {
        return firstSegment;
    }

    public WorkflowSegment_d getLastSegment()
    {
        // Walks the chain to the segment with no successor; null comes back only if firstSegment
        // is null.
        WorkflowSegment_d tSegment = firstSegment;
        while( tSegment != null)
        {
            if( tSegment.getDstSegment( ) == null)
			{
				return tSegment;
			}
			
			tSegment = tSegment.getDstSegment( );
		}
		
		return null;
    }

    public Vector getSegmentChain()
    {
        // Returns a new vector of the live segment objects in route order, head first; adding to
        // or removing from the vector does not change the chain.
        Vector returnVector = new Vector();

        WorkflowSegment_d tSegment = firstSegment;
        while (tSegment != null)
        {
            returnVector.add(tSegment);
            
            tSegment = tSegment.getDstSegment( );
        }

        return returnVector;
    }

    public void removeAnchors()
    {
        // Drops every anchor by replacing the chain with one straight segment between the phases.
        firstSegment = new WorkflowSegment_d(sourcePhase, destPhase);
    }

    /**
     * Removes the anchor where targetSegment begins by merging that segment with its predecessor,
     * which ends at the anchor. Matching uses equals and starts only once a predecessor is known,
     * so the head can never be a target. Returns false for a single-segment chain or when no later
     * segment matches.
     */
    public boolean removeAnchor(WorkflowSegment_d targetSegment)
    {
        WorkflowSegment_d knownSegment = null;
        WorkflowSegment_d checkSegment = firstSegment;

        if( firstSegment != null)
        {
			if( firstSegment.getDstSegment( ) != null)
			{
				while( checkSegment != null)
				{
					if( knownSegment != null)
					{
						if( checkSegment.equals( targetSegment) )
						{
							//Compute [source, dest] for new segment, then init it
							WorkflowSegment_d newSegment = new WorkflowSegment_d( knownSegment.getSrcPhase( ), checkSegment.getDstPhase( ) );
							// Example: head S0 (phase to A1), S1 (A1 to A2), S2 (A2 to phase);
							// removing S1 builds N from S0's start to A2, links N forward to S2
							// and S2 back to N, and makes N the new head because S0 has a source
							// phase.
							newSegment.setSrcX( knownSegment.getSrcX( ) );
							newSegment.setSrcY( knownSegment.getSrcY( ) ); 
							newSegment.setSrcSegment( knownSegment.getSrcSegment( ) );
							//Now deal with the trailing segment piece
							newSegment.setDstX( checkSegment.getDstX( ) );
							newSegment.setDstY( checkSegment.getDstY( ) );
							newSegment.setDstSegment( checkSegment.getDstSegment( ) );
							
							// Relink the neighbours: the following segment's back link first, then
							// either the head pointer or the preceding segment's forward link,
							// chosen by whether knownSegment has a source phase, which only the
							// head has.
							if( checkSegment.getDstSegment( ) != null)
								checkSegment.getDstSegment( ).setSrcSegment( newSegment );//set srcSegment of post segment (if exists)
							
							//Update first segment pointer if necessary
							if( knownSegment.getSrcPhase( ) != null)
								firstSegment = newSegment;
							else//update the preceding segment's pointer
								knownSegment.getSrcSegment( ).setDstSegment( newSegment );
							
							return true;
						}
						else
							knownSegment = checkSegment;
					}
					else
						knownSegment = checkSegment;
					
					checkSegment = checkSegment.getDstSegment( );
				}
				
				return false;
			}
			else
				return false;
        }
        else
        {
            return false;
        }
    }

    public void applySegmentDelta(int deltaX, int deltaY)
    {
        // Calls applyDelta on each segment, in route order.
        WorkflowSegment_d tSegment = firstSegment;
        while( tSegment != null)
        {
            tSegment.applyDelta(deltaX, deltaY);
            
            tSegment = tSegment.getDstSegment( );
        }
    }

    //  ***********************************************************************************
    //
    //                MISCELLANEOUS
    //
    //  ***********************************************************************************

    @Override
    public String toString()
    {
        // The string form is only the destination phase name, so two arcs to the same phase print
        // alike.
        return getDestPhaseName();
    }

    /**
     * Splits text such as "state == open && owner <> bob" into the flat list [state, " == ", open,
     * " && ", owner, " <> ", bob]: operand, operator and value, with a join before each further
     * clause. Returns null for null or empty input, or when any clause has no operator.
     */
    public static Vector parseConditional(String conditionalString)
    {
        int separatorLengthEQ = CONDITIONAL_SEP_EQ.length();
        int separatorLengthAND = CONDITIONAL_SEP_AND.length();
        Vector statementElements = new Vector();

        if ((conditionalString == null) || (conditionalString.length() == 0))
        {
            return null;
        }

        boolean parseError = false;
        int separatorIndex;
        int separatorLength = separatorLengthEQ;
        int joinIndex;
        String tempVal;
        String a;
        String op;
        String b;
        String join;

        while (true)
        {
            // Takes the leftmost of the four operators in the remaining text; in the example's
            // second clause the == search fails, so <> at index 5 is taken.
            separatorIndex = conditionalString.indexOf(CONDITIONAL_SEP_EQ);
            separatorLength = separatorLengthEQ;
            String[] ops = { CONDITIONAL_SEP_NE,
                             CONDITIONAL_SEP_LT,
                             CONDITIONAL_SEP_GT };
            int tempInt;
            for (int i = 0; i < ops.length; i++)
            {
                tempInt = conditionalString.indexOf(ops[i]);
                if (separatorIndex == -1)
                {
                    separatorIndex = tempInt;
                    separatorLength = ops[i].length();
                }
                else if (tempInt == -1)
                {
                    ;  //No-OP
                }
                else if (tempInt < separatorIndex)
                {
                    separatorIndex = tempInt;
                    separatorLength = ops[i].length();
                }
            }

            //  If no operator found then we have a parse error
            if (separatorIndex == -1)
            {
                parseError = true;
                break;
            }

            //  Get current a, operand, and b
            a = conditionalString.substring(0, separatorIndex);
            op = conditionalString.substring(separatorIndex, separatorIndex + separatorLength);
            //b will be set below

            //  Check for join
            joinIndex = conditionalString.indexOf(CONDITIONAL_SEP_AND);
            tempInt = conditionalString.indexOf(CONDITIONAL_SEP_OR);

            //  No further entries
            if ((joinIndex == -1) && (tempInt == -1))
            {
                // Last clause: the value runs to the end of the text.
                b = conditionalString.substring(separatorIndex + separatorLength);
                statementElements.add(a);
                statementElements.add(op);
                statementElements.add(b);
                break;
            }

            //  Set join
            if (joinIndex == -1)
            {
                joinIndex = tempInt;
            }
            else if (tempInt != -1)
            {
                // Split at whichever join, && or ||, comes first.
                joinIndex = Math.min(joinIndex, tempInt);
            }

            b = conditionalString.substring(separatorIndex + separatorLength, joinIndex);
            // Both joins are four characters long, so the && length cuts either one.
            join = conditionalString.substring(joinIndex, joinIndex + separatorLengthAND);

            statementElements.add(a);
            statementElements.add(op);
            statementElements.add(b);
            statementElements.add(join);

            // Continue with the text after the join; in the example the first join starts at index
            // 13, leaving "owner <> bob".
            conditionalString = conditionalString.substring(joinIndex + separatorLengthAND);

        }   //  End while

        if (parseError == true)
        {
            return null;
        }

        return statementElements;
    }

    /**
     * Every request must satisfy the conditional, and an empty conditional or an empty request
     * list counts as a match. Before the check, each request's own attribute map gets
     * IDENTIFIED_PHASE_ATTR set to its created state so conditionals can test it, and the map
     * keeps that entry afterwards.
     */
    public boolean conditionalMatches(Vector requests)
    {
        if ((conditional == null) || (conditional.length() == 0))
        {
            return true;
        }

        if ((requests == null) || (requests.size() == 0))
        {
            return true;
        }

        try
        {
            boolean rval = true;
            HashMap currentAttributes;
            Iterator i = requests.iterator();
            ChangeRequest_d tempCR;
            while (i.hasNext() == true)
            {
                tempCR = (ChangeRequest_d)i.next();

                currentAttributes = tempCR.m_Attributes.m_Attributes;
                currentAttributes.put(CRAttribute_d.IDENTIFIED_PHASE_ATTR,  tempCR.m_CreatedState);

                rval = conditionalMatches( currentAttributes );
                // Stops at the first request that fails.
                if( rval != true )
					break;
            }

            return rval;
        }
        catch (Exception e)
        {
            // Any exception, such as an unparsable conditional or an unknown operator, is printed
            // and treated as a match.
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Evaluates the parsed conditional against attributes by comparing strings, and throws when
     * the text cannot be parsed or a token is not a known operator or join.
     */
    public boolean conditionalMatches( HashMap attributes ) throws Exception
    {
        if( (conditional == null) || (conditional.length( ) == 0) )
            return true;

        Vector statementElements = parseConditional( conditional );
        if( statementElements == null )
            throw new Exception( "Unable to parse conditional {" + conditional + "}" );
        boolean rval = true;

        int i = 0;
        String a;
        String op;
        String b;
        String aVal;
        String join;
        // "&&" binds before "||", so "a && b || c" is read as "(a && b) || c". Each pass consumes
        // a, op and b, then a join if one follows.
        while( i + 2 < statementElements.size( ) )
        {
            a = (String)statementElements.elementAt( i++ );
            op = (String)statementElements.elementAt( i++ );
            b = (String)statementElements.elementAt( i++ );

            //  See if there is a match for a
            aVal = (String)attributes.get( a );
            // A clause on an attribute that is absent from the map is false.
            if( aVal == null )
            {
                //  Match cannot be made
                rval = false;
            }
            else if( op.equals( CONDITIONAL_SEP_EQ ) )
            {
                if( aVal.equals( b ) == false )
                    rval = false;
            }
            else if( op.equals( CONDITIONAL_SEP_NE ) )
            {
                if( aVal.equals( b ) == true )
                    rval = false;
            }
            else if( op.equals( CONDITIONAL_SEP_LT ) )
            {
                // < and > compare strings, not numbers, e.g. "10" < "9" holds because '1' sorts
                // before '9'.
                if( aVal.compareTo( b ) >= 0 )
                    rval = false;
            }
            else if( op.equals( CONDITIONAL_SEP_GT ) )
            {
                if( aVal.compareTo( b ) <= 0 )
                    rval = false;
            }
            else
                throw new Exception( "Unknown conditional operand {" + op + "}" );

            //  Check to see if we can leave - either logically or because no join
            if( statementElements.size( ) > i )
            {
                join = (String)statementElements.elementAt( i++ );
                if( join.equals( CONDITIONAL_SEP_AND ) )
                {
                    // A false clause before "&&" makes its "&&" group false; the clauses after it can
                    // only keep rval false until a "||" starts the next group.
                    if( rval == false )
                    {
                        continue;
                    }
                }
                else if( join.equals( CONDITIONAL_SEP_OR ) )
                {
                    // A false group before || is discarded and the next group starts again as
                    // true, while a true group ends evaluation with true. Example: a == 1 && b ==
                    // 2 || c == 3 with a=1, b=5, c=3 turns false at b, is reset at ||, and c makes
                    // the result true.
                    if( rval == false )
                    {
                        rval = true;
                        continue;
                    }
                    else
                    {
                        break;
                    }
                }
                else
                {
                    throw new Exception( "Unknown conditional join {" + join + "}" );
                }
            }
        }

        // When no join follows the last clause, that clause's group decides the result.
        return rval;
    }
}
