package com.t4l.visual;

import com.t4l.awt.Fillable;
import com.t4l.awt.Flippable;
import com.t4l.awt.HasStroke;
import com.t4l.awt.MiscAWT;
import com.t4l.xml.XMLTag;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Groups are collections of <code>VisualMembers</code> which behave as an
 * indivisible unit.  VisualGroups are themselves <code>VisualMembers</code> so
 * they can be grouped together to form ever larger VisualGroups.
 **/
public class VisualGroup
	extends VisualMember
	implements Serializable, Flippable
{
	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// No group-specific fields are written; only the superclass data is stored.
		super.writeObjectData(out);
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		super.readObjectData(in);
	}

	/*
	 * The VisualGroup is in a unique situation with respect to flipping.  The 
	 * flip methods of VisualGroup should recursively call the flip methods of all
	 * components but should *not* adjust the transform in any way.  This is due to
	 * the fact that with all the adjustments deep in the hierarchy, the transform
	 * multiplications should be made there alone.  
	 */

	public void flipHorizontal(Rectangle2D bounds)
	{
		for (int i=0; i<getChildCount(); i++)
		{
			((VisualMember) getChildAt(i)).flipHorizontal(bounds);
		}
	}

	public void flipVertical(Rectangle2D bounds)
	{
		for (int i=0; i<getChildCount(); i++)
		{
			((VisualMember) getChildAt(i)).flipVertical(bounds);
		}
	}

	public static VisualGroup read(XMLTag tag, Hashtable resources)
	{
		Vector v = new Vector();
		for (int i=0; i<tag.getTagCount(); i++)
		{
			XMLTag t = tag.getTag(i);
			// Child tags are matched by name regardless of case.
			if (t.getName().toLowerCase().equals("child"))
			{
				VisualMember m = VisualMember.createVisualMember(t, resources);
				v.add(m);
				// Resample the cached previews of images.
				if (m instanceof VisualImage)
				{
					((VisualImage) m).resampleCachedPreview(true);
				}
			}
		}
		Object[] children = v.toArray(new Object[v.size()]);
		VisualGroup group = group(children, tag, resources);
		return group;
	}

	public String getXMLObjectType()
	{
		return "group";
	}

	/**
	 * True only when both the group shadow and at least one child shadow are active.
	 */
	public boolean isShadowConflict()
	{
		if (!isShadowActive())
		{
			return false;
		}

		for (int i=0; i<getChildCount(); i++)
		{
			VisualMember child = (VisualMember) getChildAt(i);
			if (child.isShadowActive())
			{
				return true;
			}
		}
		return false;
	}

	private static final String WAS_SHADOW_ACTIVE = "was shadow active";

	/**
	 * Removes the top level grouping of this VisualGroup (if it is part of one).
	 * This removes the VisualGroup from its parent and inserts each member of the 
	 * group (in order) into the deleted VisualGroup's old position.
	 * @return An array of each <code>VisualMember</code> which was part of the
	 * VisualGroup (in the order that each VisualMember appeared in the group).
	 * The array is of length zero if the VisualGroup is locked.
	 **/
	public VisualMember[] ungroup()
	{
		if (isLocked())
		{
			return new VisualMember[0];
		}

		// Does this group have a parent?
		MutableTreeNode canvas = (VisualCanvas) getParent();
		VisualMember[] members = new VisualMember[getChildCount()];

		int insertIndex = -1;
		if (canvas != null)
		{
			// Find where in parent's children I am.
			insertIndex = canvas.getIndex(this);
			// Removing the group first frees its old index, so the members can be inserted there
			// in order at insertIndex + i.
			canvas.remove(this);
		}

		// getIndex gives -1 when this is not a child of the parent, and then no member is inserted
		// anywhere.
		if (insertIndex == -1)
		{
			canvas = null;
		}

		for (int i=0; i<getChildCount(); i++)
		{
			if (canvas != null)
			{
				((VisualCanvas) canvas).insert((MutableTreeNode)getChildAt(i), insertIndex + i, false);
			}
			members[i] = (VisualMember) getChildAt(i);

			// Bakes the group's alpha into each member so the look is kept after ungrouping. For
			// example, a child at 0.5 inside a group at 0.8 becomes 0.4.
			members[i].setAlpha(members[i].getAlpha() * getAlpha());

			// The group's shadow is copied only to members whose own shadow is off; members with
			// an active shadow keep their own values.
			if (!members[i].isShadowActive() && isShadowActive())
			{				
				members[i].setShadowActive(true);
				members[i].setShadowOffset(getShadowOffset());
				members[i].setShadowAlpha(getShadowAlpha());
				members[i].setShadowColor(getShadowColor());
				members[i].setShadowDiffusion(getShadowDiffusion());
				members[i].setShadowTheta(getShadowTheta());
			}
			// The group's transform is applied to each member, because members lose the group's
			// transform once they leave it.
			members[i].transform(getTransform());
		}

		// We need to remove all the children now.
		while (getChildCount() > 0)
		{
			// Children are always removed from index 0, which keeps the loop valid as the list
			// shrinks.
			remove(0);
		}
		return members;
	}

	/**
	 * Creates and returns a VisualGroup that has the <code>VisualMembers</code>
	 * given by the Objects in input as children
	 **/
	public static VisualGroup createGroup(Object[] input)
	{
		return createGroup(input, null, null);
	}

	/**
	 * Creates and returns a VisualGroup that has the <code>VisualMembers</code>
	 * given by the Objects in input as children (in the order that the array
	 * holds them).
	 * @param input The objects to group.
	 * @param tag XML tag data supplying additional parameters for the group.
	 * @param resources Supplies resources that the object needs to construct
	 * itself.
	 **/
	public static VisualGroup createGroup(Object[] input, XMLTag tag, Hashtable resources)
	{
		boolean shapeGroup = true;
		boolean textGroup = true;
		boolean fillableGroup = true;

		// Determine the type of VisualGroup to create.
		for (int i=0; i<input.length; i++)
		{
			if ((!(input[i] instanceof VisualShape)) &&
				(!(input[i] instanceof VisualShapeGroup)))
			{
				shapeGroup = false;
			}

			if ((!(input[i] instanceof VisualTextBox)) &&
				(!(input[i] instanceof VisualTextGroup)))
			{
				textGroup = false;
			}

			if ((!(input[i] instanceof Fillable)) && (!(input[i] instanceof VisualFillableGroup)))
			{
				fillableGroup = false;
			}
		}
		VisualGroup newGroup;

		// Now, we can create the correct type of group that can hold the objects.
		if (shapeGroup)
		{
			newGroup = new VisualShapeGroup(input, tag, resources);
		}
		else if (textGroup)
		{
			newGroup = new VisualTextGroup(input, tag, resources);
		}
		else if (fillableGroup)
		{
			newGroup = new VisualFillableGroup(input, tag, resources);
		}
		else
		{
			newGroup = new VisualGroup(input, tag, resources);
		}
		return newGroup;
	}

	/**
	 * If all the VisualMember children of an Object array have the same parent,
	 * then they are grouped and added to the parent.  Otherwise, an
	 * <code>IllegalArgumentException</code> is thrown.  A VisualGroup with the
	 * children will be returned.  This static method handles the construction
	 * of an appropriate type of <code>VisualGroup</code>.
	 **/
	public static VisualGroup group(Object[] object)
	{
		return group(object, null, null);
	}
	
	/**
	 * If all the VisualMember children of an Object array have the same parent,
	 * then they are grouped and added to the parent.  Otherwise, an
	 * <code>IllegalArgumentException</code> is thrown.  A VisualGroup with the
	 * children will be returned.  This static method handles the construction
	 * of an appropriate type of <code>VisualGroup</code>.
	 * @param objects The objects to group.
	 * @param tag XML tag data supplying additional parameters for the group.
	 * @param resources Supplies resources that the object needs to construct
	 * itself.
	 **/
	public static VisualGroup group(Object[] objects, XMLTag tag, Hashtable resources)
	{
		TreeNode parent = null;
		int highestIndex = -1;
		int memberCount = 0;

		// Find the parent and the highest index of the members in it.
		for (int i=0; i<objects.length; i++)
		{
			if (objects[i] == null || (!(objects[i] instanceof VisualMember)))
			{
				continue;
			}
			// parent is overwritten on every member, so it ends up as the parent of the last
			// VisualMember in the array, even if that parent is null.
			parent = ((VisualMember) objects[i]).getParent();
			memberCount++;
			if (parent != null)
			{
				int memberIndex = parent.getIndex((VisualMember) objects[i]);
				highestIndex = Math.max(highestIndex, memberIndex);
			}
		}

		VisualGroup newGroup = createGroup(objects, tag, resources);

		if (parent != null)
		{
			((VisualCanvas) parent).insert(newGroup, (highestIndex - memberCount + 1), false);
		}
		return newGroup;
	}

	/**
	 * Creates a visual group of visual members.
	 * If the array's objects are all VisualMembers, then they are grouped
	 */
	protected VisualGroup(Object[] objects, XMLTag tag, Hashtable resources)
	{
		// Check to see if this group is meant to be locked, and then unlock this 
		// group until we're done building and linking this tag object.
		boolean locked = false;
		if (tag != null)
		{
			loadKeys(tag, resources);
			// The lock state loaded from the tag is held back while the children are added, and it
			// is restored as the last step.
			locked = isLocked();
			setLocked(false);
			/* Don't consolidate shadows or alpha as we would with a newly created 
			 * group.  This group was already constructed and the values should 
			 * have already been consolidated when it was first written. */
		}

		TreeNode parent = null;
		Vector kiddos = new Vector();

		for (int i=0; i<objects.length; i++)
		{
			// If we tried to group something that wasn't a member, prohibit it!
			if (!(objects[i] instanceof VisualMember) && objects[i] != null)
			{
				throw new IllegalArgumentException("At least one of the objects being" +
				" grouped was not a VisualMember.  The object at index " + i + " was a " +
				objects[i].getClass().getName() + ".");
			}
			else if (objects[i] instanceof VisualMember)
			{
				try
				{
					// Remove the VisualMember from a TreeParent that has the member.
					TreeNode childParent = ((VisualMember) objects[i]).getParent();
					if (childParent != null)
					{
						if (parent == null)
						{
							parent = childParent;
						}
						else if (parent != childParent)
						{
							throw new IllegalArgumentException("When grouping objects, all the objects being grouped must have the same parent.");
						}
						((MutableTreeNode) childParent).remove((VisualMember) objects[i]);
					}
					kiddos.add(objects[i]);
				}
				catch (IllegalArgumentException e)
				{
					throw e;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		addAll(kiddos);

		// If this wasn't loaded from a tag, then we need to set up all appropriate 
		// values for the group.
		if (tag == null)
		{
			/* Note all the members' shadow activation values (even if inactive),
			 * so that they can be restored when the group's shadow is turned off
			 * again by setShadowActive(). */
			for (int i=0; i<getChildCount(); i++)
			{
				VisualMember child = (VisualMember) getChildAt(i);
				// This is recorded only for newly built groups. Groups read from a tag rely on the
				// stored values.
				child.setValue(WAS_SHADOW_ACTIVE, new Boolean(child.isShadowActive()), true);
			}

			consolidateShadows();
			consolidateAlpha();
		}

		// The outline stored in the tag is read before clearCachedInfo wipes it, so a loaded
		// outline is kept and not recalculated.
		Shape untransformedOutline = (Shape) getValue(UNTRANSFORMED_OUTLINE_KEY);
		clearCachedInfo();

		if (untransformedOutline == null)
		{
			recalculateOutline();
		}
		else
		{
			// Restore the untransformed outline.  The transformed one will be
			// recalculated as needed.
			setValue(UNTRANSFORMED_OUTLINE_KEY, untransformedOutline);
		}

		setLocked(locked);
	}

	/** 
	 * If the <code>VisualMember</code> children have shadows, then this method
	 * consolidates them to the group, and updates the children `accordingly.
	 **/
	protected void consolidateShadows()
	{
		// Use first element's values as comparison
		VisualMember child = (VisualMember) getChildAt(0);
		boolean active = child.isShadowActive();
		Color shadowColor = child.getShadowColor();
		float theta = child.getShadowTheta();
		float diffusion = child.getShadowDiffusion();
		float alpha = child.getShadowAlpha();
		float offset = child.getShadowOffset();

		// illegal stays true only when every child matches child 0 within the tolerances: color
		// within 10, the floats within 0.01. Only then do the shadow values move to the group.
		// This needs at least one child, since child 0 is read unconditionally.
		boolean illegal = true;

		// If all the shadow values for each member are the same, set the group's 
		// values and clear shadow values in children.
		for (int i=1; i<getChildCount(); i++)
		{
			child = (VisualMember) getChildAt(i);
			if (active != child.isShadowActive())
			{
				illegal = false;
			}
			if (!MiscAWT.equals(shadowColor, child.getShadowColor(),
				10))
			{
				illegal = false;
			}
			if (Math.abs(theta - child.getShadowTheta()) > 0.01)
			{
				illegal = false;
			}
			if (Math.abs(diffusion - child.getShadowDiffusion()) > 0.01)
			{
				illegal = false;
			}
			if (Math.abs(alpha - child.getShadowAlpha()) > 0.01)
			{
				illegal = false;
			}
			if (Math.abs(offset - child.getShadowOffset()) > 0.01)
			{
				illegal = false;
			}
		}

		if (illegal)
		{
			setShadowActive(active);
			setShadowTheta(theta);
			setShadowOffset(offset);
			setShadowColor(shadowColor);
			setShadowDiffusion(diffusion);
			setShadowAlpha(alpha);

			// Clear children shadow values (they will use the group's shadow values).
			for (int i=0; i<getChildCount(); i++)
			{
				child = (VisualMember) getChildAt(i);
				// The group now draws the one shared shadow, so the children's own shadows are
				// switched off to avoid a double shadow.
				child.setShadowActive(false);
			}
		}
	}

	/** 
	 * If the <code>VisualMember</code> children have alpha values, then this 
	 * method consolidates them to the group, and updates the children `accordingly.
	 **/
	protected void consolidateAlpha()
	{
		// Use first element's values as comparison
		VisualMember child = (VisualMember) getChildAt(0);
		float alpha = child.getAlpha();

		boolean illegal = true;

		// If all the alpha values for each member are the same, set the group's 
		// values and clear alpha values in children.
		for (int i=1; i<getChildCount(); i++)
		{
			child = (VisualMember) getChildAt(i);
			if (Math.abs(alpha - child.getAlpha()) > 0.01)
			{
				illegal = false;
			}
		}

		if (illegal)
		{
			// Children are set to 1 so that the group alpha alone gives the same result. For
			// example, children all at 0.6 become a group at 0.6 with children at 1.
			setAlpha(alpha);
			for (int i=0; i<getChildCount(); i++)
			{
				child = (VisualMember) getChildAt(i);
				child.setAlpha(1); // consolidate to group.
			}
		}
	}

	public int getHeight()
	{
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative sizes. For
		// example, 10.5 gives 11.
		return (int)(getBounds(true).getHeight() + 0.5);
	}

	public int getWidth()
	{
		return (int)(getBounds(true).getWidth() + 0.5);
	}

	public VisualGroup(VisualGroup group)
	{
		assign(group);
	}

	protected void translateFill(double dx, double dy)
	{
		// DONT overlap with member's transformation of being translated.
	}

	protected void translateStroke(double dx, double dy)
	{
		// DONT overlap with member's transformation of being translated.
	}

	public void assign(Object object)
	{
		if (object == null)
		{
			throw new NullPointerException("Illegal attempt to assign a VisualGroup from a null object.");
		}
		else if (!(object instanceof VisualGroup))
		{
			throw new IllegalArgumentException("VisualGroup.assign() can only be used with VisualGroups.  Illegal attempt to assign a \"" + object.getClass().getName() + "\".");
		}

		// Locked groups ignore assign without error.
		if (isLocked())
		{
			// We can't assign instance locked groups.
			return;
		}

		VisualGroup group = (VisualGroup) object;
		// The source's ID is captured before assignMember and reapplied afterwards with requestID.
		long id = group.getID();
		clearCachedInfo();
		assignMember((VisualGroup) object);

		// The cached shapes are copied so that this group and the source never share one mutable
		// Area or Rectangle2D.
		clone(TRANSFORMED_OUTLINE_KEY);
		clone(UNTRANSFORMED_OUTLINE_KEY);
		clone(TRANSFORMED_BOUNDS_KEY);

		if (children != null)
		{
			Vector v = new Vector();
			for (int i=0; i<children.size(); i++)
			{
				VisualMember child = (VisualMember) children.get(i);
				// Children are cloned one by one, so the copy owns its own members.
				child = (VisualMember) child.clone();
				v.add(child);
			}
			children.replaceAll(v);
		}
		requestID(id);
	}

	private void clone(String oKey)
	{
		Object o = getValue(oKey);
		if (o instanceof Area)
		{
			// Areas and rectangles are cloned as they are, and any other Shape is turned into an
			// Area. Anything else throws with its class name.
			setValue(oKey, ((Area) o).clone(), true);
		}
		else if (o instanceof Rectangle2D)
		{
			setValue(oKey, ((Rectangle2D) o).clone(), true);
		}
		else if (o instanceof Shape)
		{
			setValue(oKey, new Area((Shape) o), true);
		}
		else if (o != null)
		{
			throw new IllegalArgumentException(o.getClass().getName());
		}
	}

	public Object clone()
	{
		return new VisualGroup(this);
	}

	private static final String UNTRANSFORMED_OUTLINE_KEY = "untransformed member outline";
	private static final String TRANSFORMED_OUTLINE_KEY = "transformed member outline";
	private static final String TRANSFORMED_BOUNDS_KEY = "transformed member bounds";

	public synchronized void clearCachedInfo()
	{
		// Clearing all three keys makes each getter rebuild its value lazily on the next call.
		setValue(TRANSFORMED_OUTLINE_KEY, null, true);
		setValue(UNTRANSFORMED_OUTLINE_KEY, null, true);
		setValue(TRANSFORMED_BOUNDS_KEY, null, true);
	}

	public boolean canAcceptChild(TreeNode n)
	{
		// Only VisualMembers may become children of a group.
		return (n instanceof VisualMember);
	}

	protected synchronized void recalculateOutline()
	{
		Object o = getValue(UNTRANSFORMED_OUTLINE_KEY);
		Area memberOutline = null;
		if (o instanceof Area)
		{
			memberOutline = (Area) o;
		}
		else if (o != null)
		{
			memberOutline = new Area((Shape) o);
		}

		if (memberOutline == null)
		{
			memberOutline = new Area();
			setValue(UNTRANSFORMED_OUTLINE_KEY, memberOutline, true);
		}
		else
		{
			// The cached Area is reset and refilled in place rather than replaced, so the stored
			// value keeps the same instance.
			memberOutline.reset();
		}

		if (children == null)
		{
			return;
		}

		/* The outlines (and stroked outlines) of all members are appended to one
		 * general path, which is then converted into an Area and added to the
		 * group's outline.*/
		GeneralPath tempPath1 = new GeneralPath(GeneralPath.WIND_NON_ZERO);

		for (int i = 0; i < children.size(); i++)
		{
			Object hashObject = children.get(i);

			// Add the shape's outline to the intermediate general path.
			Shape unstrokedShape = ((VisualMember) hashObject).getMemberOutline();

			Shape strokedShape = null;
			// Check for a stroked outline.
			if (hashObject instanceof HasStroke)
			{
				if (((HasStroke) hashObject).isStrokeActive())
				{
					strokedShape = ((HasStroke) hashObject).getStrokedShape();
				}
			}

			AffineTransform shapeTransform =
				((VisualMember) hashObject).getTransform();

			// All member outlines are appended to one non-zero winding path, and one Area is built
			// from it. The flatness of 1.0 turns curves into line segments within one unit.
			tempPath1.append(unstrokedShape.getPathIterator(shapeTransform,
				1.0), false);

			if (strokedShape != null)
			{
				tempPath1.append(strokedShape.getPathIterator(shapeTransform,
					1.0), false);
			}
		}

		Area newGuy = new Area(tempPath1);
		memberOutline.add(newGuy);
	}

	protected synchronized void recalculateOutline_old()
	{
		Object o = getValue(UNTRANSFORMED_OUTLINE_KEY);
		Area memberOutline = null;
		if (o instanceof Area)
		{
			memberOutline = (Area) o;
		}
		else if (o != null)
		{
			memberOutline = new Area((Shape) o);
		}

		if (memberOutline == null)
		{
			memberOutline = new Area();
			setValue(UNTRANSFORMED_OUTLINE_KEY, memberOutline, true);
		}
		else
		{
			memberOutline.reset();
		}

		if (children == null)
		{
			return;
		}

		/* Each member's outline and stroked outline is converted into an Area
		 * separately and added to the group's outline.*/
		GeneralPath tempPath1 = new GeneralPath(GeneralPath.WIND_NON_ZERO);

		for (int i = 0; i < children.size(); i++)
		{
			Object hashObject = children.get(i);

			// Add the shape's outline to the intermediate general path.
			Shape unstrokedShape = ((VisualMember) hashObject).getMemberOutline();

			Shape strokedShape = null;
			// Check for a stroked outline.
			if (hashObject instanceof HasStroke)
			{
				if (((HasStroke) hashObject).isStrokeActive())
				{
					strokedShape = ((HasStroke) hashObject).getStrokedShape();
				}
			}

			AffineTransform shapeTransform =
				((VisualMember) hashObject).getTransform();

			// Clear the current general path.
			tempPath1.reset();

			// Append the unstroked outline.
			tempPath1.append(unstrokedShape.getPathIterator(shapeTransform,
				1.0), false);

			// Each outline, stroked or not, becomes its own Area and is added to the group outline
			// one at a time.
			Area newGuy = new Area(tempPath1);
			memberOutline.add(newGuy);

			// Only add the stroked outline if it exists.
			if (strokedShape != null)
			{
				tempPath1.reset();
				tempPath1.append(strokedShape.getPathIterator(shapeTransform,
					1.0), false);
				newGuy = new Area(tempPath1);
				memberOutline.add(newGuy);
			}
		}
	}

	public synchronized Shape getMemberOutline()
	{
		return getUntransformedOutline();
	}

	private Area getUntransformedOutline()
	{
		Object o = getValue(UNTRANSFORMED_OUTLINE_KEY);
		if (!(o instanceof Area) && o != null)
		{
			// A non-Area Shape is turned into an Area for this call only; the stored value is not
			// replaced.
			o = new Area((Shape) o);
		}
		Area outline = (Area) o;

		if (outline == null)
		{
			recalculateOutline();
			outline = (Area) getValue(UNTRANSFORMED_OUTLINE_KEY);
		}
		return outline;
	}

	private Area getTransformedOutline()
	{
		Object o = getValue(TRANSFORMED_OUTLINE_KEY);
		if (!(o instanceof Area) && o != null)
		{
			o = new Area((Shape) o);
		}
		Area outline = (Area) o;

		if (outline == null)
		{
			// The transformed outline is computed lazily from the untransformed one and then
			// cached.
			outline = getUntransformedOutline().createTransformedArea(getTransform());
			setValue(TRANSFORMED_OUTLINE_KEY, outline, true);
		}
		return outline;
	}

	public Shape getOutline()
	{
		return getTransformedOutline();
	}

	public void setTransform(AffineTransform transform)
	{
		super.setTransform(transform);
		// The transformed outline is rebuilt at once from a copy, so the untransformed cache is
		// not changed. Bounds are dropped and rebuilt on the next request.
		Area outline = (Area) getUntransformedOutline().clone();
		outline.transform(transform);
		setValue(TRANSFORMED_OUTLINE_KEY, outline, true);
		setValue(TRANSFORMED_BOUNDS_KEY, null, true);
	}

	public void translate(double dx, double dy)
	{
		if (isLocked()) return;

		AffineTransform at = new AffineTransform();
		at.setToTranslation(dx, dy);

		Rectangle2D transBounds = getTransformedBounds();
		transBounds = (Rectangle2D) MiscAWT.translate(transBounds, dx, dy);

		// The cached transformed outline is shifted in place, and the bounds are shifted by the
		// same dx and dy rather than recomputed.
		Area outline = getTransformedOutline();
		outline.transform(at);

		super.translate(dx, dy);

		// Storing these after super.translate makes the shifted values the ones left in the cache.
		setValue(TRANSFORMED_OUTLINE_KEY, outline, true);
		setValue(TRANSFORMED_BOUNDS_KEY, transBounds, true);
	}

	private Rectangle2D getTransformedBounds()
	{
		Object o = getValue(TRANSFORMED_BOUNDS_KEY);
		if (!(o instanceof Rectangle2D) && o != null)
		{
			Area area = new Area((Shape) o);
			o = area.getBounds2D();
		}
		Rectangle2D bounds = (Rectangle2D) o;

		if (bounds == null)
		{
			Area area = getTransformedOutline();
			bounds = area.getBounds2D();
			setValue(TRANSFORMED_BOUNDS_KEY, bounds, true);
		}
		return bounds;
	}

	private Rectangle2D getUntransformedBounds()
	{
		// These bounds are always computed from the untransformed outline on each call and are
		// never cached.
		Object o = null;
		if (!(o instanceof Rectangle2D) && o != null)
		{
			Area area = new Area((Shape) o);
			o = area.getBounds2D();
		}
		Rectangle2D bounds = (Rectangle2D) o;

		if (bounds == null)
		{
			Area area = getUntransformedOutline();
			bounds = area.getBounds2D();
		}
		return bounds;
	}

	public synchronized void translateMember(double dx, double dy)
	{
		if (isLocked()) return;

		if (children == null)
		{
			return;
		}

		for (int i=0; i<children.size(); i++)
		{
			Object hashObject = children.get(i);
			((VisualMember) hashObject).translate(dx, dy);
		}
		// Children move themselves, so only the untransformed outline is shifted here. Transformed
		// caches are dropped because they depend on it.
		setValue(UNTRANSFORMED_OUTLINE_KEY, MiscAWT.translate(getUntransformedOutline(), dx, dy), true);
		setValue(TRANSFORMED_OUTLINE_KEY, null, true);
		setValue(TRANSFORMED_BOUNDS_KEY, null, true);
	}

	public void paintMember(Graphics2D g)
	{
	}

	public synchronized Rectangle2D getBounds(boolean transform)
	{
		if (transform)
		{
			// A copy is returned so callers cannot change the cached bounds.
			return (Rectangle2D) getTransformedBounds().clone();
		}
		else
		{
			return (Rectangle2D) getUntransformedBounds().clone();
		}
	}

	public boolean getAllowsChildren()
	{
		return true;
	}

	/**
	 * When activated for a group, the shadow is for the entire group and 
	 * accordingly, it will be deactivated for member children.  Likewise,
	 * when shadows are deactivated for a group, child shadows are activated
	 * again (if they had previously been active).
	 *****/
	public void setShadowActive(boolean active)
	{
		super.setShadowActive(active);
		if (active)
		{
			for (int i=0; i<getChildCount(); i++)
			{
				VisualMember child = (VisualMember) getChildAt(i);
				// When we *turn on* the group's shadow, we turn off the children's.
				child.setShadowActive(false);
			}
		}
		else
		{
			for (int i=0; i<getChildCount(); i++)
			{
				VisualMember child = (VisualMember) getChildAt(i);
				// When we *turn off* the group's shadow, we turn on the children's 
				// if they had previously been turned on.
				if (child.getValue(WAS_SHADOW_ACTIVE) != null)
				{
					child.setShadowActive(((Boolean) child.getValue(WAS_SHADOW_ACTIVE)).booleanValue());
				}
			}
		}

	}

	public void trimProperties()
	{
		super.trimProperties();

		// If the shadow flag is false, remove the property; a missing value is
		// treated like false.
		for (int i=0; i<getChildCount(); i++)
		{
			VisualMember child = (VisualMember) getChildAt(i);
			// Only false flags are removed; true flags are kept for setShadowActive.
			if (child.getValue(WAS_SHADOW_ACTIVE) != null)
			{
				Boolean b = (Boolean) child.getValue(WAS_SHADOW_ACTIVE);
				if (b.equals(Boolean.FALSE))
				{
					child.setValue(WAS_SHADOW_ACTIVE, null, true);
				}
			}
		}
	}
}
