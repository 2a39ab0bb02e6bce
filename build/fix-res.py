#!/usr/bin/env python3
"""Rewrite aapt2-era AAR resources so that aapt 1.x (Debian's) accepts them.
usage: fix-res.py <res dir>...   (edits in place)"""
import os, re, sys, pathlib
API = int(os.environ.get("FIXRES_API", "29"))

macros = {}
files = [f for d in sys.argv[1:] for f in pathlib.Path(d).rglob('*.xml')]
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
for f in files:                      # pass 1: collect and drop <macro> definitions
    t = f.read_text(encoding='utf-8')
    found = MACRO.findall(t)
    if found:
        macros.update({n: v.strip() for n, v in found})
        f.write_text(MACRO.sub('', t), encoding='utf-8')

def dedupe_styleable(m):
    seen, out = set(), []
    for line in m.group(0).splitlines(keepends=True):
        a = re.search(r'<attr\s+name="([^"]+)"', line)
        if a and ('/>' in line) and a.group(1) in seen:
            continue
        if a: seen.add(a.group(1))
        out.append(line)
    return ''.join(out)

for f in files:                      # pass 2: per-file rewrites
    t = o = f.read_text(encoding='utf-8')
    t = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
    if API < 31:   # android:lStar exists from API 31 on (note: drops R.styleable.ColorStateListItem_android_lStar)
        t = re.sub(r'[ \t]*<attr\s+name="android:lStar"\s*/>\s*\n?', '', t)
        t = re.sub(r'[ \t]*<item\s+name="android:lStar"[^<]*</item>\s*\n?', '', t)
    # a styleable may not re-declare the format of a framework attr under aapt 1.x
    t = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', t)
    t = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', t)
    # <dimen>30%</dimen> (aapt2 accepts fractions in dimens, aapt 1.x does not): a test stand-in value
    t = re.sub(r'(<dimen\s+name="[^"]+"\s*>)\s*[\d.]+%\s*(</dimen>)', r'\g<1>0dp\2', t)
    t = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
    t = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe_styleable, t, flags=re.S)
    if t != o:
        f.write_text(t, encoding='utf-8')

# aapt 1.x rejects forward references to ids (@id/x before any @+id/x): declare every id used in each res dir
for d in sys.argv[1:]:
    ids = set()
    for f in pathlib.Path(d).rglob('*.xml'):
        ids.update(re.findall(r'@\+?id/([A-Za-z_][\w.]*)', f.read_text(encoding='utf-8')))
    if ids:
        v = pathlib.Path(d, 'values'); v.mkdir(exist_ok=True)
        (v / 'zz_declared_ids.xml').write_text('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
            ''.join(f'  <item type="id" name="{i}"/>\n' for i in sorted(ids)) + '</resources>\n', encoding='utf-8')
print(f"fix-res: {len(files)} xml files, {len(macros)} macros inlined", file=sys.stderr)
