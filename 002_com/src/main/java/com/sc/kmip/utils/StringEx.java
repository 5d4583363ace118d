/*
 * Wraps a string lowercased at construction, so its checks ignore case in the stored text; the
 * prefix or substring passed in is not lowercased and must already be lowercase to match letters.
 */
package com.sc.kmip.utils;

public class StringEx
{
	private String str=null;
	
	public StringEx(String str)
	{
		this.str=str.toLowerCase();
	}

	public StringEx substring(int beginIndex)
	{
		return new StringEx(this.str.substring(beginIndex));
	}
	
	public boolean startsWith(String prefix)
	{
		return this.str.startsWith(prefix);
	}
	
	/**
	 * Tries each start offset in turn; an empty s returns true, and a longer s returns false at
	 * once.
	 */
	public boolean contains( String s ) {
		if ( s.length() > this.str.length() ) {
			return false;
		}
		
		int len = this.str.length() - s.length();
		
		boolean flag = true;
		
		for ( int i = 0; i < len + 1; i++)
		{
			 flag = true;
			
			for ( int j = 0; j < s.length(); j++ ) {
				if ( this.str.charAt(i+j) != s.charAt(j) )
					{
						flag = false;
						break;
					}
			}
			
			if ( flag == true ) return flag;
		}
		return flag;
	}
	
    @Override
    public String toString()
    {
        return this.str;
    }
}
