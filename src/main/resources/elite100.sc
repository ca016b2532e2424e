global story 0
if story != 22 goto s22
quest 22 2
quest 24 1
set story 24
enterMap 0 0 "D新的地方开启了！"
:s22
plotFinished
