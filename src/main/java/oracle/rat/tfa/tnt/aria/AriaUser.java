/*
 * Holds one directory row (email, career level, manager person id) plus the manager and VP emails
 * that AriaDao fills in while walking the chain. It also decides from the career level whether the
 * person counts as a VP.
 */
package oracle.rat.tfa.tnt.aria;

import oracle.rat.tfa.tnt.util.StringUtils;

public class AriaUser
{

	private String email;
	private String mgrEmail;
	private String vpEmail;
	private long mgrPersonId;
	private String careerLevel;
	
	public void setCareerLevel(String careerLevel)
	{
		this.careerLevel = careerLevel;
	}
	
	public String getCareerLevel()
	{
		return careerLevel;
	}
	
	public void setManagerPersonID(long managerPersonId)
	{
		this.mgrPersonId = managerPersonId;
	}

	public long getManagerPersonID()
	{
		return mgrPersonId;
	}

	public String getEmail()
	{
		return email;
	}

	public String getManagerEmail()
	{
		return mgrEmail;
	}

	public String getVPEmail()
	{
		return vpEmail;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setManagerEmail(String email)
	{
		this.mgrEmail = email;
	}

	public void setVPEmail(String email)
	{
		this.vpEmail = email;
	}

	public String renderXML()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<aria>");
		buf.append("</aria>");
		return buf.toString();
	}

	/**
	 * A level counts as VP only when it starts with M or m and the rest parses as an integer above
	 * 5: M6 and m10 return true, while M5, M, Mx and E7 return false.
	 */
	public boolean isVP()
	{
		if (!StringUtils.hasValue(careerLevel))
		{
			return false;
		}

		if (careerLevel.toUpperCase().startsWith("M"))
		{
			if (careerLevel.length() < 2)
			{
				return false;
			}

			String numericLevel = careerLevel.substring(1);
			int level = 0;

			try
			{
				level = Integer.parseInt(numericLevel);
			}
			catch (NumberFormatException nfe)
			{
				return false;
			}

			if (level > 5)
			{
				return true;
			}
		}

		return false;
	}
}
