/*
 * Immutable value holding left, top, right and bottom ints. of() returns the shared EMPTY instance
 * for all zeros. Equality and hashing use all four fields.
 */
package insets;

public final class Insets
{
	public static final Insets EMPTY = new Insets(0, 0, 0, 0);
	public final int bottom;
	public final int left;
	public final int right;
	public final int top;

	public Insets(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public static Insets of(int left, int top, int right, int bottom)
	{
		// Sharing EMPTY avoids an allocation for zero insets; equals still treats a zero Insets
		// built with new as equal to it.
		if(left == 0 && top == 0 && right == 0 && bottom == 0)
		{
			return(EMPTY);
		}
		else
		{
			return(new Insets(left, top, right, bottom));
		}
	}

	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return(true);
		}
		else if(obj != null && this.getClass() == obj.getClass())
		{
			Insets insets = (Insets)obj;
			return(this.bottom != insets.bottom ? false : (this.left != insets.left ? false : (this.right != insets.right ? false : this.top == insets.top)));
		}
		else
		{
			return(false);
		}
	}

	public int hashCode()
	{
		// Each field is folded in with a multiplier of 31; for example (1,2,3,4) gives
		// ((1*31+2)*31+3)*31+4 = 31810.
		int result = this.left;
		result = 31 * result + this.top;
		result = 31 * result + this.right;
		result = 31 * result + this.bottom;
		return(result);
	}

	public String toString()
	{
		return(new StringBuilder("Insets{left=").append(this.left).append(", top=").append(this.top).append(", right=").append(this.right).append(", bottom=").append(this.bottom).append('}').toString());
	}
}
