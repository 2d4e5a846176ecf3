#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks every AAR that Maven copied to target/aars; their classes (classes.jar, libs/*.jar) go into target/classes,
   where kotlinc, javac and surefire see them.
2. Copies the sources that compile into target/src: src/main/java less the patterns in build/excluded-sources.txt
   (the left-out list, named in the README), plus stubs/.
3. Runs Debian's aapt v1 over src/main/res and every AAR's res/: the app's R, a resources apk, and R classes of the
   libraries (from each AAR's R.txt with the app's values).
4. Writes com/android/tools/test_config.properties, which Robolectric reads to find the manifest and resources.
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
EXCLUDED = sys.argv[2] if len(sys.argv) > 2 else os.path.join(ROOT, "build", "excluded-sources.txt")
APP_PACKAGE = "com.synelix.vume"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack_aars():
    aars, out = os.path.join(T, "aars"), os.path.join(T, "aar")
    classes = os.path.join(T, "classes")
    shutil.rmtree(classes, ignore_errors=True)  # no class of an earlier build may stand in for a left-out source
    os.makedirs(classes)
    done = []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith(".aar"):
            continue
        dest = os.path.join(out, name[:-4])
        if not os.path.isdir(dest):
            with zipfile.ZipFile(os.path.join(aars, name)) as z:
                z.extractall(dest)
        jars = [os.path.join(dest, "classes.jar")]
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.endswith(".class") and not member.startswith("META-INF/"):
                            z.extract(member, classes)
        done.append(dest)
    return done


def excluded_patterns():
    path = EXCLUDED
    pats = []
    if os.path.isfile(path):
        for line in open(path):
            line = line.split("#", 1)[0].strip()
            if line:
                pats.append(line)
    return pats


def copy_sources():
    dest = os.path.join(T, "src")
    shutil.rmtree(dest, ignore_errors=True)
    pats = excluded_patterns()
    for base, skip in ((os.path.join(ROOT, "src", "main", "java"), True), (os.path.join(ROOT, "stubs"), False)):
        for d, dirs, files in os.walk(base):
            dirs[:] = [x for x in dirs if x != "node_modules"]
            for f in files:
                if not f.endswith((".java", ".kt")):
                    continue
                rel = os.path.relpath(os.path.join(d, f), base)
                if skip and any(fnmatch.fnmatch(rel, p) or rel.startswith(p.rstrip("*").rstrip("/") + "/") for p in pats):
                    continue
                target = os.path.join(dest, rel)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                shutil.copyfile(os.path.join(d, f), target)


def manifest_package(aar_dir):
    m = os.path.join(aar_dir, "AndroidManifest.xml")
    if os.path.isfile(m):
        found = re.search(r'package="([^"]+)"', open(m, encoding="utf-8", errors="replace").read())
        if found:
            return found.group(1)
    return None


def fix_library_res(res_dir, dest):
    """Copies an AAR's res/ with what aapt v1 can't read rewritten or dropped."""
    shutil.rmtree(dest, ignore_errors=True)
    for d, _, files in os.walk(res_dir):
        folder = os.path.basename(d)
        m = re.search(r"-v(\d+)$", folder)
        if m and int(m.group(1)) > 28:
            continue
        for f in files:
            src = os.path.join(d, f)
            out = os.path.join(dest, os.path.relpath(src, res_dir))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if f.endswith(".xml") and folder.startswith("values"):
                text = open(src, encoding="utf-8").read()
                text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
                text = re.sub(r"<dimen([^>]*)>[^<]*%</dimen>", "", text)
                open(out, "w", encoding="utf-8").write(text)
            else:
                shutil.copyfile(src, out)


def run_aapt(aar_dirs):
    gen = os.path.join(T, "src")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-J", gen, "-F", os.path.join(T, "resources.ap_"), "--output-text-symbols", T]
    app_res = os.path.join(ROOT, "src", "main", "res")
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    libs = []
    for aar in aar_dirs:
        res = os.path.join(aar, "res")
        if os.path.isdir(res) and os.listdir(res):
            fixed = os.path.join(T, "aar-res", os.path.basename(aar))
            fix_library_res(res, fixed)
            cmd += ["-S", fixed]
        pkg = manifest_package(aar)
        if pkg and os.path.isfile(os.path.join(aar, "R.txt")):
            libs.append((pkg, os.path.join(aar, "R.txt")))
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)
    values = {}
    for line in open(os.path.join(T, "R.txt")):
        parts = line.split(None, 3)
        if len(parts) == 4:
            values[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    written = set()
    for pkg, rtxt in libs:
        if pkg == APP_PACKAGE or pkg in written:
            continue
        written.add(pkg)
        groups = {}
        for line in open(rtxt):
            parts = line.split(None, 3)
            if len(parts) >= 3 and (parts[1], parts[2]) in values:
                kind, value = values[(parts[1], parts[2])]
                groups.setdefault(parts[1], []).append("    public static %s %s = %s;" % (kind, parts[2], value))
        src = ["package %s;" % pkg, "", "public final class R {"]
        for typ, fields in sorted(groups.items()):
            src.append("  public static final class %s {" % typ)
            src.extend(fields)
            src.append("  }")
        src.append("}")
        out = os.path.join(gen, *pkg.split("."), "R.java")
        os.makedirs(os.path.dirname(out), exist_ok=True)
        open(out, "w").write("\n".join(src) + "\n")


def write_test_config():
    d = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    aar_dirs = unpack_aars()
    copy_sources()
    run_aapt(aar_dirs)
    write_test_config()
