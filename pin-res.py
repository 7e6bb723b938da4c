# Run by the build before aapt: pins every resource in src/main/res to the id that the
# first commit's R.java gives it (values/public.xml), and declares the pinned ids (values/ids.xml),
# both written under target/pinned-res.
import os, re, sys

root = os.path.dirname(os.path.abspath(__file__))
res = os.path.join(root, "src/main/res")
out = os.path.join(root, "target/pinned-res/values")
rjava = open(os.path.join(root, "src/main/java/com/briririx/takeauto/R.java"), encoding="utf-8").read()

ids = {}
for block in re.finditer(r"public static final class (\w+) \{(.*?)\n\t\}", rjava, re.S):
    for name, value in re.findall(r"public static final int (\w+) = (-?\d+);", block.group(2)):
        ids[(block.group(1), name)] = int(value)

found = set()
used_ids = set()
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, f)
        text = open(path, encoding="utf-8", errors="ignore").read() if f.endswith(".xml") else ""
        used_ids.update(re.findall(r"@\+?id/(\w+)", text))
        if kind != "values":
            found.add((kind, f.split(".")[0]))
            continue
        for tag, name in re.findall(r"<(\w+(?:-array)?)\s[^>]*?name=\"([\w.]+)\"", text):
            kind2 = {"string-array": "array", "integer-array": "array", "declare-styleable": None,
                     "item": None, "enum": None, "flag": None}.get(tag, tag)
            if kind2:
                found.add((kind2, name))
        for name in re.findall(r"<item\s+type=\"id\"\s+name=\"(\w+)\"", text):
            used_ids.add(name)
found.update(("id", n) for n in used_ids)

os.makedirs(out, exist_ok=True)
with open(os.path.join(out, "pinned_public.xml"), "w", encoding="utf-8") as p:
    p.write("<resources>\n")
    for kind, name in sorted(found):
        key = (kind, name.replace(".", "_"))
        if key in ids:
            p.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[key]))
        else:
            sys.exit("pin-res: R.java has no %s/%s" % (kind, name))
    p.write("</resources>\n")
with open(os.path.join(out, "pinned_ids.xml"), "w", encoding="utf-8") as p:
    p.write("<resources>\n")
    for name in sorted(used_ids):
        p.write('  <item type="id" name="%s"/>\n' % name)
    p.write("</resources>\n")
