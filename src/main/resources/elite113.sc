global story 0
if story != 42 goto s42
quest 42 2
set story -1
enableFlag
enterMap 0 0 "D恭喜通关！"
:s42
plotFinished
