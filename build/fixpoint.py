#!/usr/bin/env python3
"""Recomputes build/excluded-sources.txt: starts from the files named on the command line being left out (none: from
an empty list), compiles, leaves out every src/main/java file that has a compile error, and repeats until the build
compiles. Run it after bringing files in; the left-out list it writes is the one the README names.
Usage: build/fixpoint.py [--keep] [build-dir]   (--keep: start from the current list instead of an empty one)
"""
import os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, "build", "excluded-sources.txt")
args = [a for a in sys.argv[1:] if a != "--keep"]
bdir = os.path.abspath(args[0]) if args else os.path.join(ROOT, "target")
src = os.path.join(bdir, "src") + "/"
excluded = set()
if "--keep" in sys.argv and os.path.isfile(LIST):
    excluded = {l.strip() for l in open(LIST) if l.strip() and not l.startswith("#")}
stubs = {os.path.relpath(os.path.join(d, f), os.path.join(ROOT, "stubs"))
         for d, _, fs in os.walk(os.path.join(ROOT, "stubs")) for f in fs}
pat = re.compile(r"^\[ERROR\] (?:file://)?(%s[^:\[]+\.(?:java|kt))" % re.escape(src))
while True:
    with open(LIST, "w") as f:
        f.write("".join(e + "\n" for e in sorted(excluded)))
    out = subprocess.run(["mvn", "-o", "-q", "-B", "compile", "-Dbuild.dir=" + bdir, "-Dexcluded.list=" + LIST],
                         cwd=ROOT, capture_output=True, text=True).stdout
    bad = {m.group(1)[len(src):] for m in map(pat.match, out.splitlines()) if m}
    if not bad:
        if "BUILD FAILURE" in out or "[ERROR]" in out:
            print(out[-4000:]); sys.exit(1)
        print("compiles; left out:", len(excluded)); break
    own = {b for b in bad if b in stubs or not os.path.exists(os.path.join(ROOT, "src/main/java", b))}
    if own:
        print("errors outside src/main/java:", sorted(own)); print(out[-4000:]); sys.exit(1)
    print("leaving out", len(bad), "more")
    excluded |= bad
