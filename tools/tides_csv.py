#!/usr/bin/env python3
# Writes src/main/assets/tides_data/harbor.csv and sub_harbor.csv from Debian's public-domain
# xtide-data (NOAA CO-OPS harmonic constants), dumped with tcd-utils' restore_tide_db:
#   apt-get install -y xtide-data tcd-utils && python3 tools/tides_csv.py
import glob, os, re, subprocess, tempfile

NAMES = ["SA", "Q1", "O1", "K1", "N2", "M2", "S2", "MN4", "M4", "MS4"]
FT = 30.48  # cm in a foot
# id, station in the dump, name, search key
HARBORS = [
	(1, "Portland, Casco Bay, Maine", "Portland ME"),
	(2, "Boston, Boston Harbor, Massachusetts", "Boston MA"),
	(3, "Newport, Narragansett Bay, Rhode Island", "Newport RI"),
	(4, "The Battery, New York Harbor, New York", "New York The Battery"),
	(5, "San Francisco, San Francisco Bay, California", "San Francisco CA"),  # mixed tide: no springs/neaps block
]
SUBS = [
	(101, "Portsmouth, Portsmouth Harbor, New Hampshire", "Portsmouth NH", 1),
	(102, "Provincetown, Cape Cod, Massachusetts (sub)", "Provincetown MA", 2),
	(103, "Plymouth Harbor, Plymouth, Cape Cod Bay, Massachusetts (sub)", "Plymouth MA", 2),
	(104, "Block Island (Old Harbor), Rhode Island (sub)", "Block Island RI", 3),
]

tmp = tempfile.mkdtemp()
subprocess.run(["restore_tide_db", glob.glob("/usr/share/xtide/harmonics-*.tcd")[0], tmp + "/d"], check=True,
	stdout=subprocess.DEVNULL)
txt = open(tmp + "/d.txt", encoding="latin-1").read().split("\n")
xml = open(tmp + "/d.xml", encoding="latin-1").read()
out = os.path.join(os.path.dirname(__file__), "..", "src/main/assets/tides_data")
os.makedirs(out, exist_ok=True)

def springs_neaps(z0, m2, s2):  # MHWS, MHWN, MLWN, MLWS in metres above chart datum
	return [(z0 + m2 + s2) / 100, (z0 + m2 - s2) / 100, (z0 - m2 + s2) / 100, (z0 - m2 - s2) / 100]

refs = {}
with open(out + "/harbor.csv", "w") as f:
	f.write("id,name,name_search,latitude,longitude,z0," + ",".join(n.lower() + "_a" for n in NAMES) + ","
		+ ",".join(n.lower() + "_p" for n in NAMES) + ",tz,pv_h,pm_h,bm_h,bv_h,pv_t,pm_t,bm_t,bv_t\n")
	for hid, station, name in HARBORS:
		i = txt.index(station)
		lat = re.search(r"[-\d.]+", txt[i - 1]).group(); lon = re.search(r"[-\d.]+", txt[i - 2]).group()
		assert txt[i + 1].startswith("+00:00") and txt[i + 2].endswith("feet")  # Greenwich phases, feet
		z0 = round(float(txt[i + 2].split()[0]) * FT)
		cons = {}
		for line in txt[i + 3:]:
			if not line or line.startswith("#"):
				break
			p = line.split()
			cons[p[0]] = (round(float(p[1]) * FT), round(float(p[2])) % 360)
		a = [cons[n][0] for n in NAMES]; g = [cons[n][1] for n in NAMES]
		row = [hid, name, name.lower(), lat, lon, z0] + a + g + [0]
		refs[hid] = springs_neaps(z0, cons["M2"][0], cons["S2"][0])
		if hid != 5:
			row += ["%.2f" % h for h in refs[hid]] + [0, 0, 0, 0]
		f.write(",".join(str(v) for v in row) + "\n")

def minutes(s):
	return (-1 if s[0] == "-" else 1) * (int(s[1:3]) * 60 + int(s[4:6]))

with open(out + "/sub_harbor.csv", "w") as f:
	f.write("id,name,name_search,id_principal,latitude,longitude,pv_h,pm_h,bm_h,bv_h,pv_t,pm_t,bm_t,bv_t\n")
	for sid, station, name, ref in SUBS:
		s = re.search(r'<subordinatestation name="' + re.escape(station) + r'"(.*?)</subordinatestation>', xml, re.S).group(1)
		att = lambda k, part=s: re.search(k + r'="?([-+\d.:]+)', part)
		mx, mn = s.split("<min>") if "<min>" in s else (s, s)
		tmax = minutes(att("<timeadd value", mx).group(1)) if att("<timeadd value", mx) else 0
		tmin = minutes(att("<timeadd value", mn).group(1)) if att("<timeadd value", mn) else 0
		rmax = float(att("<levelmultiply value", mx).group(1)); rmin = float(att("<levelmultiply value", mn).group(1))
		pv, pm, bm, bv = refs[ref]
		h = [(rmax - 1) * pv, (rmax - 1) * pm, (rmin - 1) * bm, (rmin - 1) * bv]
		row = [sid, name, name.lower(), ref, att("latitude", s).group(1), att("longitude", s).group(1)]
		f.write(",".join(str(v) for v in row + ["%.2f" % (round(x, 2) + 0.0) for x in h] + [tmax, tmax, tmin, tmin]) + "\n")
