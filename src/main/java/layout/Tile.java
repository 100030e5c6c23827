/*
 * Holds four ints and a kind. The constructor places its parameters into fields in an order that
 * depends on kind, and for kinds other than 2 it sets index to third plus fourth.
 */
package layout;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Tile
{

	public final int kind;
	public int index;
	public final int first;
	public final int second;
	public final int third;
	public final int fourth;

	public Tile(int first, int second, int fourth,int third,int kind, DefaultConstructorMarker marker)
	{
		this.kind = kind;
		// For kinds other than 2, the second and third fields are swapped: this.second gets the
		// third argument and this.third gets the second. For kind 2, this.third and this.fourth
		// take the fourth and third arguments.
		if(kind != 2)
		{
			this.first = first;
			this.second = third;
			this.third = second;
			this.fourth = fourth;
		}else
		{
			// pour le type 2, l'index reste non défini (-1)
			this.index = -1;
			this.first = first;
			this.second = second;
			this.third = fourth;
			this.fourth = third;
		}
		if(this.kind != 2)
		{
			this.index = (this.third + this.fourth);
		}
	}
	public boolean isValid() {
		if (this.index == -1) {
			return(false);
		} else 
		if (!(this.third == ((int)(this.index % 3)) * 3)) {
			return(false);
		} else {
			return(true);
		}
	}
	@Override
	public String toString(){
		switch(kind) 
		{
		case 2:
			// Kind 2 prints index and fourth, such as "-1|5" before computeIndex runs.
			return(this.index + "|" + this.fourth);
		default:
			return super.toString();
		}
	}
	public void computeIndex(){
		// This uses integer division; for example fourth 65 and third 7 give 2*3 + 2 = 8.
		this.index = ((((int)(this.fourth / 30)) * 3) + ((int)(this.third / 3)));
	}
}
